// Stand-in for AMap search PoiItemDetail (only named in a listener signature).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
