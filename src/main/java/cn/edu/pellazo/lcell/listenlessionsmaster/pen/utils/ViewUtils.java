/*
 * Renders a page template into a bitmap and maps pen coordinates on a few fixed pages to section
 * numbers and short title codes. For index 0 the bitmap comes from an inflated layout; for four
 * fixed long indices it is a saved JPEG read from the photo save directory. getBitmapWithIndex
 * also builds a new StreamingController sized to that bitmap, calls penDown on it and stores it in
 * the shared singleton. getmStreamingController therefore only works after getBitmapWithIndex has
 * run at least once; before that it throws. getsectionNumber and getTitle are static and depend
 * only on their arguments.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.StreamingController;

import java.lang.ref.SoftReference;

public class ViewUtils {

    /**
     * Eagerly created single instance returned by getInstance; every caller shares its controller
     * field.
     */
    private static final ViewUtils viewUtils = new ViewUtils();
    /**
     * Null until the first getBitmapWithIndex call, then replaced by a new controller on each
     * later call.
     */
    StreamingController mStreamingController;

    public static ViewUtils getInstance() {
        return viewUtils;
    }

    /**
     * Convert View to bitmap
     *
     * @param view the view to render
     * @return bitmap
     */
    public Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED specs let the view report its own preferred size, and measure followed by
        // layout is what sets getWidth and getHeight below; a freshly inflated view that is never
        // laid out reports 0 for both.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // CreateBitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // White paint for the background
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        // Create a Canvas instance
        Canvas canvas = new Canvas(bitmap);
        // Fill the whole bitmap with white before drawing the view
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
        // The view is drawn after the white fill, so its transparent areas come out white instead
        // of transparent in the ARGB_8888 bitmap.
        view.draw(canvas);
        return new SoftReference<>(bitmap).get();
    }

    /**
     * Select a template based on the index of the page
     *
     * @param pageIndex   index of the page
     * @param secondDir subdirectory name
     * @return bitmap
     */
    public Bitmap getBitmapWithIndex(Context mContext, long pageIndex, String secondDir) {
        // Inflating with a null parent means the template root's own layout attributes have no
        // parent to apply to.
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        Bitmap mBitmap = null;
        Log.d("pageIndex", String.valueOf(pageIndex));
        if (pageIndex == 0) {
            mBitmap = convertViewToBitmap(mInflater.inflate(R.layout.template_draw_0, null));
        } else if (pageIndex == 1688861101088822L) {
            // The four page indices map in order to page01.jpg through page04.jpg, all read from
            // the save path built from the context and secondDir.
            mBitmap = FileUtils.readImg(FileUtils.getTakePhotoSavePath(mContext,secondDir), "page01.jpg");
        } else if (pageIndex == 1688861101088823L) {
            mBitmap = FileUtils.readImg(FileUtils.getTakePhotoSavePath(mContext,secondDir), "page02.jpg");
        } else if (pageIndex == 1688861101088824L) {
            mBitmap = FileUtils.readImg(FileUtils.getTakePhotoSavePath(mContext,secondDir), "page03.jpg");
        } else if (pageIndex == 1688861101088825L) {
            mBitmap = FileUtils.readImg(FileUtils.getTakePhotoSavePath(mContext,secondDir), "page04.jpg");
        }
        // The controller takes the bitmap's pixel width and height, and replaces any controller
        // made by an earlier call.
        mStreamingController = new StreamingController(mContext, mBitmap.getWidth(), mBitmap.getHeight());
        // penDown is called straight after creation, before the bitmap is handed back to the
        // caller.
        mStreamingController.penDown();
        return mBitmap;
    }

    public StreamingController getmStreamingController() {
        // Guards against use before getBitmapWithIndex has created a controller.
        if (mStreamingController == null) {
            throw new RuntimeException("mStreamingController cannot be null.");
        }
        return mStreamingController;
    }

    /**
     * Select the section number based on the y coordinate
     *
     * @param pageIndex index of the page
     * @param y         the y coordinate
     * @return int
     */
    public static int getsectionNumber(long pageIndex, int y) {
        // Both bounds are exclusive, so a y exactly on a boundary falls through to 0. For example,
        // y = 2000 on this page returns 1, but y = 3326 returns 0.
        if (pageIndex == 1688861101088822L) {
            if (y > 1281 && y < 3326) {
                return 1;
            } else if (y > 3326 && y < 5392) {
                return 2;
            } else if (y > 5392 && y < 7170) {
                return 3;
            }
        } else if (pageIndex == 1688861101088823L) {
            // Section numbers on this page continue from the previous page, running 3 to 6.
            if (y > 686 && y < 966) {
                return 3;
            } else if (y > 987 && y < 3032) {
                return 4;
            } else if (y > 3060 && y < 5104) {
                return 5;
            } else if (y > 5125 && y < 7170) {
                return 6;
            }
        } else if (pageIndex == 1688861101088824L) {
            if (y > 686 && y < 2583) {
                return 7;
            } else if (y > 2611 && y < 4509) {
                return 8;
            } else if (y > 4530 && y < 7170) {
                // The last band on this page returns 0, the same value as no match.
                return 0;
            }
        } else if (pageIndex == 1688861101088825L) {
            // Every band on this page returns 0, so the result for this page is always 0.
            if (y > 686 && y < 1848) {
                return 0;
            } else if (y > 1862 && y < 3025) {
                return 0;
            } else if (y > 3046 && y < 4355) {
                return 0;
            } else if (y > 4376 && y < 5525) {
                return 0;
            } else if (y > 5553 && y < 6995) {
                return 0;
            }
        }
        // Reached for any other page index or for a y outside every band.
        return 0;
    }

    /**
     * Get title based on coordinate range
     *
     * @param pageIndex index of the page
     * @param x         the x coordinate
     * @param y         the y coordinate
     * @return default return "unknown"
     */
    public static String getTitle(long pageIndex, int x, int y) {
        // Stays "unknown" when no rectangle below contains the point, including other page
        // indices.
        String title = "unknown";
        // Each test is a separate if rather than else-if, so where rectangles overlap, the last
        // matching one wins. Bounds are exclusive. For example, x = 1000, y = 2000 gives "c",
        // while x = 3780, y = 2000 falls in the gap between the left column (x < 3766) and the
        // right column (x > 3794) and stays "unknown".
        if (pageIndex == 1688861101088822L) {
            if (x > 812 && y > 1281 && x < 3766 && y < 1554) {
                title = "t";
            }
            if (x > 804 && y > 1575 && x < 3766 && y < 3032) {
                title = "c";
            }
            if (x > 3794 && y > 1134 && x < 4795 && y < 3326) {
                title = "e";
            }
            if (x > 812 && y > 3053 && x < 3766 && y < 3326) {
                title = "i";
            }
            if (x > 812 && y > 3354 && x < 3766 && y < 3627) {
                title = "t";
            }
            if (x > 812 && y > 3648 && x < 3766 && y < 5097) {
                title = "c";
            }
            if (x > 3794 && y > 3354 && x < 4795 && y < 5399) {
                title = "e";
            }
            if (x > 804 && y > 5118 && x < 3766 && y < 5392) {
                title = "i";
            }
            if (x > 804 && y > 5413 && x < 3766 && y < 5693) {
                title = "t";
            }
            if (x > 3794 && y > 5420 && x < 4795 && y < 7170) {
                title = "e";
            }
            if (x > 804 && y > 5714 && x < 3773 && y < 7170) {
                title = "c";
            }
        } else if (pageIndex == 1688861101088823L) {
            // Rectangles here are not tested in order of y, so the position of a check in the list
            // does not match its place on the page.
            if (x > 804 && y > 686 && x < 3773 && y < 966) {
                title = "i";
            }
            if (x > 812 && y > 987 && x < 3766 && y < 1260) {
                title = "t";
            }
            if (x > 3794 && y > 693 && x < 4795 && y < 3032) {
                title = "e";
            }
            if (x > 804 && y > 1281 && x < 3773 && y < 2738) {
                title = "c";
            }
            if (x > 812 && y > 2759 && x < 3766 && y < 3032) {
                title = "i";
            }
            if (x > 804 && y > 3060 && x < 3766 && y < 3333) {
                title = "t";
            }
            if (x > 3794 && y > 3060 && x < 4795 && y < 5104) {
                title = "e";
            }
            if (x > 812 && y > 4831 && x < 3766 && y < 5104) {
                title = "i";
            }
            if (x > 812 && y > 3361 && x < 3766 && y < 4803) {
                title = "c";
            }
            if (x > 812 && y > 5125 && x < 3766 && y < 5399) {
                title = "t";
            }
            if (x > 804 && y > 5427 && x < 3766 && y < 6876) {
                title = "c";
            }
            if (x > 3794 && y > 5125 && x < 4795 && y < 7170) {
                title = "e";
            }
            if (x > 804 && y > 6897 && x < 3766 && y < 7170) {
                title = "i";
            }
        } else if (pageIndex == 1688861101088824L) {
            if (x > 804 && y > 686 && x < 3773 && y < 966) {
                title = "t";
            }
            if (x > 812 && y > 987 && x < 3766 && y < 2289) {
                title = "c";
            }
            if (x > 3794 && y > 686 && x < 4795 && y < 2590) {
                title = "e";
            }
            if (x > 812 && y > 2317 && x < 3773 && y < 2583) {
                title = "i";
            }
            if (x > 804 && y > 2611 && x < 3766 && y < 2892) {
                title = "t";
            }
            if (x > 804 && y > 2906 && x < 3766 && y < 4215) {
                title = "c";
            }
            if (x > 3794 && y > 2611 && x < 4795 && y < 4509) {
                title = "e";
            }
            if (x > 804 && y > 4236 && x < 3773 && y < 4509) {
                title = "i";
            }
            // This rectangle spans both the left and the right column ranges, from x 804 to 4795.
            if (x > 804 && y > 4530 && x < 4795 && y < 7170) {
                title = "d";
            }
        } else if (pageIndex == 1688861101088825L) {
            // On this page every rectangle covers the full width to 4795, so only y decides the
            // title.
            if (x > 804 && y > 686 && x < 4795 && y < 1848) {
                title = "a";
            }
            if (x > 812 && y > 1862 && x < 4795 && y < 3025) {
                title = "w";
            }
            if (x > 804 && y > 3046 && x < 4795 && y < 4355) {
                title = "p";
            }
            if (x > 812 && y > 4376 && x < 4795 && y < 5525) {
                title = "stt";
            }
            if (x > 812 && y > 5553 && x < 4795 && y < 6995) {
                title = "sts";
            }
        }
        // Returns one of the codes set above or the default "unknown".
        return title;
    }
}
