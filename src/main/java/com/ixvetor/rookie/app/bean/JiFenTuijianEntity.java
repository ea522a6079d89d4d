/*
 * Data holder for one points-shop exchange item, made Parcelable so it can travel in an Intent or
 * a Bundle. writeToParcel writes the seven string fields, and the private Parcel constructor reads
 * them back in that same order.
 */
package com.ixvetor.rookie.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**积分商城的兑换物品*/
public class JiFenTuijianEntity implements Parcelable {
	private String id;
	private String images;
	private String iamgeBig;
	private String title;
	private String score;
	private String type;
	private String description;

	public JiFenTuijianEntity() {
	}

	/**
	 * The read order must match writeToParcel exactly (id, images, iamgeBig, title, score, type,
	 * description); swapping two reads would put each value into the wrong field.
	 */
	private JiFenTuijianEntity(Parcel in) {
		id = in.readString();
		images = in.readString();
		iamgeBig = in.readString();
		title = in.readString();
		score = in.readString();
		type = in.readString();
		description = in.readString();
	}

	/**
	 * Android finds this through the public static field named CREATOR when it unparcels the
	 * object; newArray serves typed arrays.
	 */
	public static final Parcelable.Creator<JiFenTuijianEntity> CREATOR = new Parcelable.Creator<JiFenTuijianEntity>() {
		@Override
		public JiFenTuijianEntity createFromParcel(Parcel in) {
			return new JiFenTuijianEntity(in);
		}

		@Override
		public JiFenTuijianEntity[] newArray(int size) {
			return new JiFenTuijianEntity[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(images);
		dest.writeString(iamgeBig);
		dest.writeString(title);
		dest.writeString(score);
		dest.writeString(type);
		dest.writeString(description);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getIamgeBig() {
		return iamgeBig;
	}

	public void setIamgeBig(String iamgeBig) {
		this.iamgeBig = iamgeBig;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
