package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Native Android View that renders to a Graphics backbuffer each frame.
 * Delegates touch input to the KeyboardScreen.
 */
class GameView extends View {

    final KeyboardScreen owner;
    private Graphics bitmapGraphics;

    public GameView(KeyboardScreen owner, Context context) {
        super(context);
        this.owner = owner;
        setFocusable(true);
        // A touch puts the window in touch mode; the canvas must keep the focus there too, or
        // the keys (soft keys, D-pad) stop reaching it.
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The offscreen bitmap is created lazily at the canvas size. onSizeChanged clears it, so
        // the next draw recreates it at the new size.
        if (bitmapGraphics == null) {
            Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(),
                    canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);
            bitmapGraphics = new Graphics(bitmap);
        }

        // The owner draws into the offscreen bitmap, which is then copied to the canvas at 0,0.
        owner.draw(bitmapGraphics);

        canvas.drawBitmap(bitmapGraphics.getBitmap(), 0, 0, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        return super.onKeyUp(keyCode, msg);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        bitmapGraphics = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move and up are forwarded. Other actions, such as cancel, are consumed and
        // ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                owner.onPressed(Math.round(event.getX()), Math.round(event.getY()));
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                owner.onPointerMove(Math.round(event.getX()), Math.round(event.getY()));
            }
            break;
            case MotionEvent.ACTION_UP: {
                owner.onPointerUp(Math.round(event.getX()), Math.round(event.getY()));
            }
            break;
        }
        // Returning true for every event keeps this view receiving the move and up events of the
        // gesture.
        return true;
    }
}
