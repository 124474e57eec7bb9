/*
 * Holds a RandomAccessFile and an offset and makes the pair Parcelable. writeToParcel writes the
 * file with writeValue and then the offset as a long, and the Parcel constructor reads them back
 * in that same order, so the two must stay in step. The public constructor leaves the file null
 * with offset 0. The private path constructor opens the path in read-write mode and seeks to 0.
 */
package com.evtanix.plat.kaihu.update;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 扩展的RandomAccessiFile，以便进行序列化
 */
public class EQFileAccess implements Parcelable {
	/**
	 * 支持随机访问的文件句柄
	 */
	RandomAccessFile file;
	/**
	 * 文件流的偏移量
	 */
	long position;

	/**
	 * 构造
	 * 
	 * @throws IOException
	 */
	public EQFileAccess() throws IOException {
		position = 0;
	}

	private EQFileAccess(String path) throws IOException {
		file = new RandomAccessFile(path, "rw");
		position = 0;
		file.seek(position);
	}

	protected EQFileAccess(Parcel in) {
		file = (RandomAccessFile) in.readValue(RandomAccessFile.class
				.getClassLoader());
		position = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(file);
		dest.writeLong(position);
	}

	public static final Parcelable.Creator<EQFileAccess> CREATOR = new Parcelable.Creator<EQFileAccess>() {
		@Override
		public EQFileAccess createFromParcel(Parcel in) {
			return new EQFileAccess(in);
		}

		@Override
		public EQFileAccess[] newArray(int size) {
			return new EQFileAccess[size];
		}
	};
}
