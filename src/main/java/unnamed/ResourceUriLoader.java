/*
 * Turns Android resource ids into android.resource URIs and leaves the actual loading to a URI
 * loader for the wanted data type. buildLoadData resolves the id through Resources into package,
 * type and entry names. An id that cannot be resolved gives a null URI and therefore a null load
 * request. The nested factories build this loader around the registry's Uri loader for
 * InputStream, ParcelFileDescriptor or AssetFileDescriptor. For Uri output, the factory uses
 * PassThroughLoader.getInstance() instead.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.InputStream;

public class ResourceUriLoader<Data> implements DataLoader<Integer, Data> {
  public final DataLoader<Uri, Data> uriLoader;
  public final Resources resources;

  public ResourceUriLoader(Resources resources, DataLoader<Uri, Data> uriLoader) {
    this.resources = resources;
    this.uriLoader = uriLoader;
  }

  @Override
  public boolean handles(@NonNull Integer model) {
    // Handling all integers.
    return true;
  }

  @Override
  public DataLoader.LoadRequest<Data> buildLoadData(@NonNull Integer model, int width, int height,
      @NonNull LoadOptions options) {
    Uri uri = getResourceUri(model);
    // Returns null for an unresolvable id, so callers must expect null even though the method
    // carries no annotation saying so.
    return uri == null ? null : uriLoader.buildLoadData(uri, width, height, options);
  }

  @Nullable
  public final Uri getResourceUri(Integer model) {
    Uri uri = null;
    try {
      String packageName = resources.getResourcePackageName(model);
      String typeName = resources.getResourceTypeName(model);
      String entryName = resources.getResourceEntryName(model);
      uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + '/' + typeName
          + '/' + entryName);
    } catch (Resources.NotFoundException e) {
      // The warning is logged only when the tag is loggable at WARN; otherwise the failure is
      // silent and uri stays null.
      if (Log.isLoggable("ResourceLoader", Log.WARN)) {
        Log.w("ResourceLoader", "Received invalid resource id: " + model, e);
      }
    }
    return uri;
  }

  /**
   * Factory for loading {@link InputStream}s from Android resource ids.
   */
  public static class InputStreamFactory implements DataLoaderFactory<Integer, InputStream> {
    public final Resources resources;

    public InputStreamFactory(Resources resources) {
      this.resources = resources;
    }

    @NonNull
    @Override
    public DataLoader<Integer, InputStream> build(LoaderRegistry multiFactory) {
      // The registry supplies the Uri-to-InputStream loader when build runs. The two factories
      // below differ only in the data type they request.
      return new ResourceUriLoader<>(resources, multiFactory.get(Uri.class, InputStream.class));
    }
  }

  /**
   * Factory for loading {@link ParcelFileDescriptor}s from Android resource ids.
   */
  public static class ParcelFileDescriptorFactory implements DataLoaderFactory<Integer, ParcelFileDescriptor> {
    public final Resources resources;

    public ParcelFileDescriptorFactory(Resources resources) {
      this.resources = resources;
    }

    @NonNull
    @Override
    public DataLoader<Integer, ParcelFileDescriptor> build(LoaderRegistry multiFactory) {
      return new ResourceUriLoader<>(resources, multiFactory.get(Uri.class,
          ParcelFileDescriptor.class));
    }
  }

  /**
   * Factory for loading {@link AssetFileDescriptor}s from Android resource ids.
   */
  public static final class AssetFileDescriptorFactory implements DataLoaderFactory<Integer, AssetFileDescriptor> {
    public final Resources resources;

    public AssetFileDescriptorFactory(Resources resources) {
      this.resources = resources;
    }

    @Override
    public DataLoader<Integer, AssetFileDescriptor> build(LoaderRegistry multiFactory) {
      return new ResourceUriLoader<>(resources, multiFactory.get(Uri.class, AssetFileDescriptor.class));
    }
  }

  /**
   * Factory for loading {@link Uri}s from Android resource ids.
   */
  public static class ResourceUriLoaderFactory implements DataLoaderFactory<Integer, Uri> {
    public final Resources resources;

    public ResourceUriLoaderFactory(Resources resources) {
      this.resources = resources;
    }

    @NonNull
    @Override
    public DataLoader<Integer, Uri> build(LoaderRegistry multiFactory) {
      // Makes no registry lookup, because the URI built from the id is itself the output.
      return new ResourceUriLoader<>(resources, PassThroughLoader.getInstance());
    }
  }
}
