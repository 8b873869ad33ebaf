/*
 * Applies a bitmap transformer to an animated image by running it on the first frame only. It then
 * hands the transformer and the transformed frame to the image through setFrameTransformation, and
 * returns the original resource holder. Equality, hash and cache key all delegate to the wrapped
 * transformer, so two instances that wrap equal transformers are interchangeable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import java.security.MessageDigest;

public class BitmapTransformation implements Transformer<GifImage> {
  public final Transformer<Bitmap> wrapped;

  public BitmapTransformation(Transformer<Bitmap> wrapped) {
    Checks.checkNotNull(wrapped);
    this.wrapped = wrapped;
  }

  @Override
  @NonNull
  public ResourceHolder<GifImage> transform(
      @NonNull Context context, @NonNull ResourceHolder<GifImage> resource, int outWidth,
      int outHeight) {
    GifImage bitmapDrawable = resource.get();
    BitmapRecycler bitmapPool = ImageEngine.get(context).getBitmapPool();
    Bitmap firstFrame = bitmapDrawable.getFirstFrame();
    // Wraps the first frame in a pooled holder so the wrapped transformer can take it like any
    // bitmap resource.
    ResourceHolder<Bitmap> bitmapResource = new PooledBitmapResource(firstFrame, bitmapPool);

    ResourceHolder<Bitmap> transformed = wrapped.transform(context, bitmapResource, outWidth, outHeight);
    // The temporary holder is recycled only when the transformer returned a different holder; if
    // it handed back the same one, that holder is still read below.
    if (!bitmapResource.equals(transformed)) {
      bitmapResource.recycle();
    }
    Bitmap firstFrameTransformed = transformed.get();
    bitmapDrawable.setFrameTransformation(wrapped, firstFrameTransformed);
    return resource;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof BitmapTransformation) {
      BitmapTransformation other = (BitmapTransformation) o;
      return wrapped.equals(other.wrapped);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return wrapped.hashCode();
  }

  @Override
  public void writeKey(@NonNull MessageDigest messageDigest) {
    wrapped.writeKey(messageDigest);
  }
}
