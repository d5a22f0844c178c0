package blue.music.com.mag.btmusic.booster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

/**
 * Rotor dial that reports its position as a percentage.
 *
 * Touches are handled through the gesture detector.
 */
public class RotorView extends RelativeLayout implements GestureDetector.OnGestureListener {

    private ImageView rotorImage;
    private GestureDetector gestureDetector;

    private float downAngle;   // Start drag angle.
    private float upAngle;     // Up drag angle.

    private int rotorWidth = 0;
    private int rotorHeight = 0;
    private Bitmap rotorBitmap;
    private ProgressCallback listener;


    /**
     * Constructor.
     *
     * @param baseImage     Resource of the rotor's base image
     * @param rotorImage    Resource of the rotating image
     * @param width         Width of rotor
     * @param height        Height of rotor
     */
    public RotorView(Context context, int baseImage, int rotorImage, int width, int height) {

        super(context);
        rotorWidth = width;
        rotorHeight = height;

        ImageView iv = new ImageView(context);

        // Tints the base image white.
        iv.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white));
        iv.setImageResource(baseImage);
        LayoutParams param = new LayoutParams(width, height);
        param.addRule(CENTER_IN_PARENT);
        this.addView(iv, param);

        Bitmap trimmedBitmap = BitmapFactory.decodeResource(context.getResources(), rotorImage);

        // Scale factors that stretch the rotor bitmap to exactly width x height. The aspect ratio
        // is not kept.
        float scaleWidth = (float) width / trimmedBitmap.getWidth();
        float scaleHeight = (float) height / trimmedBitmap.getHeight();

        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);

        rotorBitmap = Bitmap.createBitmap(trimmedBitmap, 0, 0, trimmedBitmap.getWidth(), trimmedBitmap.getHeight(), m, true);

        this.rotorImage = new ImageView(context);
        this.rotorImage.setImageBitmap(rotorBitmap);
        LayoutParams rparam = new LayoutParams(width, height);

        rparam.addRule(CENTER_IN_PARENT);
        addView(this.rotorImage, rparam);

        this.rotorImage.setImageBitmap(rotorBitmap);
        this.gestureDetector = new GestureDetector(this.getContext(), this);
    }

    /**
     * Obtains the angle of a point around the centre (0.5, 0.5) of the unit square.
     *
     * @param x horizontal position of point where 0 <= x <= 1
     * @param y vertical position of point where 0 <= y <= 1
     * @return angle in degrees
     */
    private float angleOf(float x, float y) {
        // atan2 is given (x, y) rather than (y, x) and the result is negated, so 0 degrees points
        // along +y in the flipped coordinates. The result lies in the range -180 to 180.
        return (float) -(Math.toDegrees(Math.atan2(x - 0.5f, y - 0.5f)));
    }

    interface ProgressCallback{
        void onProgress( int progress );
    }

    /**
     * The callback for the listeners
     *
     * @param listener the callback.
     */
    public void setListener( ProgressCallback listener ) {
        this.listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent event) {

        float usableWidth = 1;
        float usableHeight = 1;

        // Normalises the touch point to 0..1 and flips both axes, so a touch at the top-left
        // corner gives (1, 1).
        float x = usableWidth - event.getX() / this.getWidth();
        float y = usableHeight - event.getY() / this.getHeight();
        downAngle = angleOf(x, y);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {}

    @Override
    public boolean onSingleTapUp(MotionEvent event) {

        float usableWidth = 1;
        float usableHeight = 1;

        float x = usableWidth - event.getX() / this.getWidth();
        float y = usableHeight - event.getY() / this.getHeight();
        upAngle = angleOf(x, y);
        return true;
    }

    @Override
    public boolean onScroll( MotionEvent e1, MotionEvent event2, float distanceX, float distanceY ) {

        float usableWidth = 1;
        float usableHeight = 1;

        float x = usableWidth - event2.getX() / this.getWidth();
        float y = usableHeight - event2.getY() / this.getHeight();

        float angle = angleOf(x,y);

        // angle can be NaN when the view has zero width or height, since the division then gives
        // NaN or infinity.
        if (!Float.isNaN(angle)) {

            float pos = angle;
            // Moves the angle into 0..360. For example, -90 becomes 270.
            if(pos < 0) pos = 360.0f + pos;

            // The 60 degree gap from 150 to 210 is a dead zone: drags that end there neither move
            // the rotor nor report progress.
            if(pos > 210.0f || pos < 150.0f) {

                setRotorPosAngle(pos);

                // progress is derived from the unwrapped angle
                int progress = (int)((angle + 150.0f)/ 3);

                if ( listener != null ) {
                    listener.onProgress( progress );
                }

                return true;
            }

            return false;
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        return false;
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {

        // All touches go to the gesture detector first. onDown returns true so the later scroll
        // events arrive here.
        if (gestureDetector.onTouchEvent(event)) return true;

        return super.onTouchEvent(event);
    }


    /**
     * Set the rotor spin distance from origin in percentage. 0% for 210 degrees and 100% for 150 degrees.
     *
     * @param percentage percentage of distance from origin.
     */
    public void setRotorPercentage( int percentage ) {

        // Reverses the progress formula in onScroll. For example, 50% gives 0 degrees and 0% gives
        // -150, which becomes 210.
        percentage = percentage * 3;
        percentage = percentage - 150;

        if ( percentage < 0 ) {
            percentage = 360 + percentage;
        }

        setRotorPosAngle( percentage );
    }

    /**
     * Set the rotor spin angle from the origin. Angles strictly between 150 and 210 are ignored.
     *
     * @param degree angle from origin.
     */
    public void setRotorPosAngle( float degree ) {

        // Unlike onScroll, the bounds 150 and 210 are included here, so 0% and 100% still move the
        // rotor.
        if ( degree >= 210.0f || degree <= 150.0f ) {

            // Angles above 180 become negative, e.g. 270 becomes -90, so postRotate turns the
            // rotor the short way.
            if ( degree > 180.0f ) {
                degree = -(360.0f - degree);
            }

            Matrix transformMatrix = new Matrix();

            rotorImage.setScaleType( ImageView.ScaleType.MATRIX );
            // The rotation pivot is the rotor's centre. Integer division drops half a pixel for
            // odd sizes.
            transformMatrix.postRotate( degree, rotorWidth / 2, rotorHeight / 2 );
            rotorImage.setImageMatrix( transformMatrix );
        }
    }
}
