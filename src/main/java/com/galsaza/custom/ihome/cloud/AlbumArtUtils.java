/*
 * Decodes album cover art from the platform media store into Bitmaps, with a bundled placeholder
 * image as the last fallback. getAlbumArt reads a cover through a stream on the album art URI. For
 * a negative album id, or when that file is missing, it turns to loadAlbumArtFile, which reads
 * through a file descriptor and can also find art by song id. Both loaders decode twice, first
 * only the bounds and then the pixels, with calculateInSampleSize turning the measured size and a
 * target edge length into a downsampling factor.
 */
package com.galsaza.custom.ihome.cloud;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.galsaza.cavalier.R;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class AlbumArtUtils {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Decodes the placeholder image in RGB_565, two bytes per pixel instead of four, for callers
     * that need some bitmap when no cover exists.
     */
    public static Bitmap loadDefaultBitmap(Context mContext, boolean isListView) {
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        if (isListView) {
            return decodeDefaultResource(mContext, mOptions);
        }
        return decodeDefaultResource(mContext, mOptions);
    }

    private static Bitmap decodeDefaultResource(Context mContext, BitmapFactory.Options mOptions) {
        InputStream is = mContext.getResources().openRawResource(R.drawable.empty_backgound);
        try {
            return BitmapFactory.decodeStream(is, null, mOptions);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The album id is used whenever it is zero or more, and the song id only when the album id is
     * negative. Both negative throws IllegalArgumentException, and a missing file gives null. The
     * size target is always 600.
     */
    private static Bitmap loadAlbumArtFile(Context mContext, long internalId, long internalAlbumId) {
        Bitmap bAPicture = null;
        if (internalAlbumId < 0 && internalId < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            ParcelFileDescriptor pfd;
            FileDescriptor fd = null;
            // Without an album id the art is looked up through the song itself
            if (internalAlbumId < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + internalId + "/albumart");
                pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, internalAlbumId);
                pfd = mContext.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            }
            opts.inSampleSize = 1;
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size is known before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, opts);
            // The pixel pass is sized from the measured bounds, as for a full view.
            opts.inSampleSize = calculateInSampleSize(opts, 600);
            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bAPicture = BitmapFactory.decodeFileDescriptor(fd, null, opts);
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e222) {
            e222.printStackTrace();
        }
        return bAPicture;
    }

    /**
     * isListView picks the target edge, 40 for list rows and 600 otherwise, and switchToDefault
     * decides whether failure yields the placeholder or null.
     */
    public static Bitmap getAlbumArt(Context mContext, long internalId, long internalAlbumId, boolean switchToDefault, boolean isListView) {
        Bitmap bAPicture = null;
        if (internalAlbumId < 0) {
            if (internalId >= 0) {
                bAPicture = loadAlbumArtFile(mContext, internalId, -1);
                if (bAPicture != null) {
                    return bAPicture;
                }
            }
            if (switchToDefault) {
                return loadDefaultBitmap(mContext, isListView);
            }
            return null;
        }
        ContentResolver res = mContext.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, internalAlbumId);
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = res.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            if (isListView) {
                // Example: a 400 by 400 cover in a list gives max(400 / 40, 400 / 40) = 10, and
                // neither step-down applies, so it decodes at 40 by 40.
                options.inSampleSize = calculateInSampleSize(options, 40);
            } else {
                options.inSampleSize = calculateInSampleSize(options, 600);
            }
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The bounds pass consumed the stream, so it is closed here and reopened for the pixel
            // pass; the finally block closes the second stream.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            in = res.openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e222) {
            // Retries through a file descriptor; with a non-negative album id this opens the same
            // album URI.
            bAPicture = loadAlbumArtFile(mContext, internalId, internalAlbumId);
            if (bAPicture != null) {
                // getConfig is null when the pixels have no public Bitmap.Config, so the bitmap is
                // copied to RGB_565. If that copy fails, the result is the placeholder when one is
                // wanted and null otherwise.
                if (bAPicture.getConfig() == null) {
                    bAPicture = bAPicture.copy(Bitmap.Config.RGB_565, false);
                    if (bAPicture == null && switchToDefault) {
                        return loadDefaultBitmap(mContext, isListView);
                    }
                }
                return bAPicture;
            }
            if (switchToDefault) {
                bAPicture = loadDefaultBitmap(mContext, isListView);
            }
            return bAPicture;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts from the larger whole-number ratio of the two edges to reqSize, then steps down by
     * one for each edge that exceeds reqSize but would fall below it. reqSize must be positive.
     * Images smaller than reqSize on both edges, or with unknown bounds of -1, give 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = Math.max(width / reqSize, height / reqSize);
        if (sampleSize != 0) {
            inSampleSize = sampleSize;
            if (sampleSize > 1) {
                // Example with reqSize 600: a 2000 by 1000 image gives max(3, 1) = 3. The width
                // check keeps 3 since 2000 / 3 = 666, but 1000 / 3 = 333 is under 600, so the
                // result is 2.
                if (width > reqSize && width / inSampleSize < reqSize) {
                    inSampleSize--;
                }
                if (inSampleSize > 1 && height > reqSize && height / inSampleSize < reqSize) {
                    inSampleSize--;
                }
            }
        }
        return inSampleSize;
    }
}
