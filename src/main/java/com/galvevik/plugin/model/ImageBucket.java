package com.galvevik.plugin.model;

/**
 * A folder of images, the header of its section. Equal buckets (same name and id) group their
 * images under one key.
 */
public class ImageBucket extends GridItem {

	public String bucket;
	public String bucketId;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImageBucket)) {
			return false;
		}
		ImageBucket other = (ImageBucket) o;
		return same(bucket, other.bucket) && same(bucketId, other.bucketId);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return 31 * (bucket == null ? 0 : bucket.hashCode()) + (bucketId == null ? 0 : bucketId.hashCode());
	}
}
