/*
 * Draws and drives an on-screen keyboard that turns touches into key-down and key-up events. In
 * communicator mode they go to a MaxviewerCommunicator, and an optional TextView echoes the typed
 * text. In auto-key mode the code of one tapped key is reported through SetAutoKeyInterface.
 * Exactly one start overload must run before touches or drawing, because it builds the layouts,
 * key arrays and paint. The touch handlers, key helpers, repeat runnable and onDraw all share the
 * current keyboard, the pressed-key lists and the caps-lock and shift flags.
 */
package com.pelviza.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelviza.Interface.SetAutoKeyInterface;
import com.pelviza.maxviewer.MaxviewerCommunicator;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

import java.util.LinkedList;
import java.util.List;

public class MaxviewerSoftKeyBoard extends KeyboardView {

    private String TAG = "MaxviewerSoftKeyBoard";
    private Handler mainHandler;

    /**
     * The lower, shift and caps layouts share one geometry; only the lower one is ever installed,
     * and the other two supply alternate labels.
     */
    private Keyboard lowerKeyboard;
    private Keyboard shiftKeyboard;
    private Keyboard capslockKeyboard;
    private Keyboard keyboard;
    /**
     * Read by position: the entry at keys.indexOf(key) is taken as the same physical key, so all
     * three XML layouts must list their keys in the same order.
     */
    private List<Key> shiftKeys;
    private List<Key> capslockKeys;
    private List<Key> keys;
    /**
     * pressedKeys collects keys found under pointers during one event, and lastPressedKeys holds
     * the previous event's set; the difference tells which keys a finger has left.
     */
    private LinkedList<Key> pressedKeys;
    private LinkedList<Key> lastPressedKeys;
    /**
     * Array copy of keys, indexed with the indices that Keyboard.getNearestKeys returns.
     */
    private Key[] arrayKeys;
    private Drawable keyBackground;
    private MaxviewerCommunicator communicator;
    private Paint paint;

    /**
     * Count of repeat fires for the key held in repeatKey; it is reset to 0 on each new repeatable
     * press.
     */
    private int repeatKeyCount = 0;
    private Key repeatKey;

    /**
     * All four flags are sent with every KeyEvent call, so the receiver always gets the current
     * lock and shift state.
     */
    private boolean isCapsLockOn = false;
    private boolean isNumLockOn = false;
    private boolean isScrollLockOn = false;
    private boolean isShiftOn = false;

    private Rect padding;
    private Context context;

    private SoundPool soundPool;
    private int music;

    /**
     * Multi-character labels are drawn at this size, and single characters at 10 more (65).
     */
    private int labelTextSize = 55;
    private int labelTextColor = 0xffffffff;

    private TextView tv;
    private SetAutoKeyInterface setAutoKeyface;
    private String editKeyView;
    /**
     * A released key with this code hides the keyboard view.
     */
    private int keycode_finish = 11010;

    public MaxviewerSoftKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The padding insets are read from this drawable only once; a background swapped in later
        // by start still uses these insets for centring.
        keyBackground = this.getContext().getResources().getDrawable(R.drawable.remote_input_key_background);
        padding = new Rect(0, 0, 0, 0);

        keyBackground.getPadding(padding);

        // Up to 3 simultaneous streams on the music stream; load is asynchronous, so a press
        // before loading finishes may play nothing.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
        music = soundPool.load(context, R.raw.key_down, 1);
    }

    /**
     * Desk mode, with no text echo: it installs the desk layouts, then replaces the key background
     * drawable.
     */
    public void start(MaxviewerCommunicator communicator, int x, int y) {
        initView(communicator, x, y, null);
        initPaint();
        keyBackground = this.getContext().getResources().getDrawable(R.drawable.desk_key_background);
    }

    /**
     * Input mode: it uses the input layouts and appends typed characters to textView.
     */
    public void start(MaxviewerCommunicator communicator, int x, int y, TextView textView){
        initView(communicator, x, y, textView);
        initPaint();
    }
    /**
     * Auto-key mode: one layout, no communicator and no handler; taps are reported only through
     * onTouchAutoKey.
     */
    public void start(int x, int y, SetAutoKeyInterface setAutoKeyface) {
        lowerKeyboard = new Keyboard(context, R.xml.android_auto_key_keybard, 0, x, y);
        keyboard = lowerKeyboard;
        keys = keyboard.getKeys();
        arrayKeys = keys.toArray(new Key[keys.size()]);

        pressedKeys = new LinkedList<Key>();
        lastPressedKeys = (LinkedList<Key>)pressedKeys.clone();
        this.setAutoKeyface = setAutoKeyface;


        // Here shift and caps lookups point at the single layout's own keys, so shifted or caps
        // labels match the plain ones.
        shiftKeys = keyboard.getKeys();
        capslockKeys = keyboard.getKeys();
        keyboard = lowerKeyboard;
        keys = keyboard.getKeys();
        arrayKeys = keys.toArray(new Key[keys.size()]);

        pressedKeys = new LinkedList<Key>();
        lastPressedKeys = (LinkedList<Key>)pressedKeys.clone();

        setKeyboard(keyboard);
        setEnabled(true);
        setPreviewEnabled(false);

        initPaint();
    }
    /**
     * Stored and passed back unchanged as the first argument of setAutoKey.
     */
    public void setEditKey(String editkey){
        editKeyView = editkey;
    }

    /**
     * The handler is bound to the main looper, so the repeat runnable always runs on the UI thread
     * whatever thread calls start.
     */
    private void initView(MaxviewerCommunicator communicator, int x, int y, TextView textView)
    {
        this.communicator = communicator;

        mainHandler = new Handler(Looper.getMainLooper());

        // A null textView selects the desk layouts and a non-null one the input layouts.
        if(textView == null)
        {
            lowerKeyboard = new Keyboard(context, R.xml.android_keycode_desk_lower, 0, x, y);
            shiftKeyboard = new Keyboard(context, R.xml.android_keycode_desk_shift, 0, x, y);
            capslockKeyboard = new Keyboard(context, R.xml.android_keycode_desk_caps, 0, x, y);
        }
        else
        {
            lowerKeyboard = new Keyboard(context, R.xml.android_keyboard_input_lower, 0, x, y);
            shiftKeyboard = new Keyboard(context, R.xml.android_keyboard_input_shift, 0, x, y);
            capslockKeyboard = new Keyboard(context, R.xml.android_keyboard_input_capslock, 0, x, y);
        }
        shiftKeys = shiftKeyboard.getKeys();
        capslockKeys = capslockKeyboard.getKeys();

        keyboard = lowerKeyboard;
        keys = keyboard.getKeys();
        arrayKeys = keys.toArray(new Key[keys.size()]);

        pressedKeys = new LinkedList<Key>();
        // Cloning an empty list starts both sets empty, so the first touch releases nothing.
        lastPressedKeys = (LinkedList<Key>)pressedKeys.clone();

        setKeyboard(keyboard);
        setEnabled(true);
        setPreviewEnabled(false);

        tv = textView;
    }
    /**
     * Centre alignment makes the x passed to drawText the middle of the label.
     */
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Align.CENTER);
        paint.setAlpha(255);
        paint.setTextSize(labelTextSize);
        paint.setColor(labelTextColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Resets any remote caps lock or held shift, so the receiver is not left in a modified state
     * after the keyboard goes away.
     */
    public void stop() {
        // 58 = caps lock, 42 = left shift (scan codes)
        if (isCapsLockOn) {
            isCapsLockOn = false;
            // The flag is cleared first, so both the down and the up event carry caps lock off.
            communicator.KeyEvent(true, 58, isCapsLockOn, isNumLockOn, isScrollLockOn);
            communicator.KeyEvent(false, 58, isCapsLockOn, isNumLockOn, isScrollLockOn);
        }
        if (isShiftOn) {
            isShiftOn = false;
            communicator.KeyEvent(false, 42, isCapsLockOn, isNumLockOn, isScrollLockOn);
        }
    }
    /**
     * Touch handling for auto-key mode. Keys are only highlighted while the finger moves, and the
     * key under the lifted pointer is reported once, after which the view hides itself.
     */
    public boolean onTouchAutoKey(MotionEvent e)
    {
        int []nearestKeys;
        int pointerIndex;
        int pointerCount = e.getPointerCount();

        keys = keyboard.getKeys();

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
            default:
                for (pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {
                    int x = (int)e.getX(pointerIndex);
                    int y = (int)e.getY(pointerIndex);
                    Log.e(TAG, "pointer[" + pointerIndex + "] (" + x + ", " + y + ")");

                    nearestKeys = keyboard.getNearestKeys(x, y);
                    for (int i = 0; i < nearestKeys.length; i++) {

                        // Indices from getNearestKeys are proximity candidates only, so isInside
                        // confirms the actual hit.
                        Key key = arrayKeys[nearestKeys[i]];
                        if (key.isInside(x, y)) {

                            // Caps lock toggles only on the first down, or when a move enters it
                            // while it is not pressed, so sliding within the key does not toggle
                            // it again.
                            if (key.codes[0] == 58) {
                                if (e.getActionMasked() == MotionEvent.ACTION_DOWN
                                        || e.getActionMasked() == MotionEvent.ACTION_MOVE && !key.pressed) {
                                    if(!isCapsLockOn){
                                        isCapsLockOn = true;
                                        key.onPressed();
                                        vibrate(40, 40);
                                        invalidate();
                                    }
                                    else{
                                        isCapsLockOn = false;
                                    }
                                }
                            }
                            else
                            {
                                if (!key.pressed) {
                                    key.onPressed();

                                    invalidate();
                                }
                            }

                            if (lastPressedKeys.contains(key))
                                lastPressedKeys.remove(key);
                        }
                    }
                }

                for (Key key : lastPressedKeys) {
                    key.onReleased(false);
                }

                // pressedKeys is not filled in this handler, so lastPressedKeys becomes empty
                // after every down or move event.
                lastPressedKeys = (LinkedList<Key>)pressedKeys.clone();

                pressedKeys.clear();
                break;
            // Only the pointer being lifted (getActionIndex) is examined, and the loop stops at
            // the first key containing it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                int x = (int)e.getX(e.getActionIndex());
                int y = (int)e.getY(e.getActionIndex());
                nearestKeys = keyboard.getNearestKeys(x, y);
                for(int i = 0; i < nearestKeys.length; i++)
                {
                    Key key = arrayKeys[nearestKeys[i]];
                    if (key.isInside(x, y)) {
                        // A key counts as tapped only if an earlier down or move marked it
                        // pressed.
                        if(key.pressed) {
                            if(key.label != null){
                                Log.i(TAG, "ACTION_UP proc keyUp " + key.label.toString());
                                setAutoKeyface.setAutoKey(editKeyView, key.codes[0], key.label.toString());
                            }
                            else
                            {
                                Log.i(TAG, "ACTION_UP proc keyUp " + key.codes[0]);
                                setAutoKeyface.setAutoKey(editKeyView, key.codes[0], "");
                            }
                            // Hiding happens before every key is released, so the keyboard
                            // reappears with no highlighted keys.
                            this.setVisibility(GONE);
                            releaseAutoPressKey();
                        }
                        else
                            key.onReleased(false);
                        break;
                    }
                }
                // The last key in the layout list is released on every pointer up if still
                // pressed, even when the lifted finger was elsewhere.
                Key back = keys.get(keys.size() - 1);
                if(back.pressed)
                {
                    Log.i(TAG, "up del  -----> "+back.label);
                    back.onReleased(false);
                }
                break;
        }

        return true;
    }

    /**
     * Clears the visual pressed state of every key without sending any event.
     */
    public void releaseAutoPressKey() {
        keys = keyboard.getKeys();

        for(Key k : keys) {
            if(k.pressed)
                k.onReleased(false);
        }
    }
    /**
     * Multi-touch tracking for communicator modes. Each down or move re-scans every pointer,
     * presses newly covered keys and releases keys no pointer covers any more.
     */
    @SuppressLint("NewApi")
    public boolean onTouch(MotionEvent e)
    {
        int[] nearestKeys;
        int pointerIndex;
        int pointerCount = e.getPointerCount();

        keys = keyboard.getKeys();

        switch (e.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE:
            default:

                for (pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++)
                {
                    int x = (int)e.getX(pointerIndex);
                    int y = (int)e.getY(pointerIndex);
                    Log.e(TAG, "pointer[" + pointerIndex + "] (" + x + ", " + y + ")");

                    // Each pointer is hit-tested on its own, so two fingers can hold two keys at
                    // once, for example shift plus a letter.
                    nearestKeys = keyboard.getNearestKeys(x, y);
                    for (int i = 0; i < nearestKeys.length; i++)
                    {

                        Key key = arrayKeys[nearestKeys[i]];

                        if (key.isInside(x, y))
                        {
                            if (key.codes[0] == 58)
                            {
                                // The same toggle rule as in the auto-key handler. Every toggle
                                // also sends a caps key-down that carries the new lock state.
                                if (e.getActionMasked() == MotionEvent.ACTION_DOWN
                                        || e.getActionMasked() == MotionEvent.ACTION_MOVE && !key.pressed)
                                {
                                    if (!isCapsLockOn)
                                    {
                                        isCapsLockOn = true;
                                        key.onPressed();
                                        vibrate(40, 40);
                                        invalidate();
                                    } else
                                    {
                                        isCapsLockOn = false;
                                    }

                                    communicator.KeyEvent(true, key.codes[0], isCapsLockOn,
                                            isNumLockOn, isScrollLockOn);
                                }
                            } else
                            {
                                // The pressed check stops a finger resting on a key from resending
                                // key-down on every move event.
                                if (!key.pressed)
                                {
                                    keyDown(key);
                                }
                            }

                            // The key stays in the current set even if it was already pressed, so
                            // the comparison below keeps it down.
                            if(!pressedKeys.contains(key))
                                pressedKeys.add(key);
                            if(lastPressedKeys.contains(key))
                                lastPressedKeys.remove(key);
                        }
                    }
                }

                // A key left behind in the previous set was not covered by any pointer this time.
                // Example: a slide from A to S leaves A here, so A gets keyUp.
                for (Key key : lastPressedKeys)
                    keyUp(key);

                // Snapshot for the next event; pressedKeys is then cleared for reuse.
                lastPressedKeys = (LinkedList<Key>)pressedKeys.clone();

                pressedKeys.clear();
                break;

            // Releases the key under the lifted pointer and removes it from lastPressedKeys, so
            // the next move does not send a second key-up.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                int x = (int)e.getX(e.getActionIndex());
                int y = (int)e.getY(e.getActionIndex());

                nearestKeys = keyboard.getNearestKeys(x, y);
                for(int i = 0; i < nearestKeys.length; i++)
                {
                    Key key = arrayKeys[nearestKeys[i]];
                    if (key.isInside(x, y)) {
                        if (key.pressed)
                        {
                            keyUp(key);
                        }

                        if(lastPressedKeys.contains(key))
                            lastPressedKeys.remove(key);
                        break;
                    }
                }

                // The last key of the layout gets a key-up on any pointer up while it is pressed.
                Key back = keys.get(keys.size() - 1);
                if(back.pressed)
                {
                    Log.i(TAG, "up del  -----> "+back.label);
                    keyUp(back);
                }

                break;
        }

        return true;
    }

    /**
     * Order matters: press visual and feedback first, then key-down, then auto-repeat scheduling,
     * then shift state and text echo.
     */
    private void keyDown(Key key)
    {
        Log.i(TAG, "keyDown[" + key.label + "] (" + key.x + " " + key.y + ") size " + key.width + "x" + key.height);
        key.onPressed();
        vibrate(40, 40);

        communicator.KeyEvent(true, key.codes[0], isCapsLockOn, isNumLockOn, isScrollLockOn);

        // Any repeat from a previous key is cancelled, so only the newest repeatable key
        // auto-repeats.
        mainHandler.removeCallbacks(repeatKeyProc);

        if (key.repeatable)
        {
            repeatKey = key;
            repeatKeyCount = 0;
            // The first repeat fires after 500 ms, then every 50 ms, so holding for 1 s yields
            // about eleven repeats.
            mainHandler.postDelayed(repeatKeyProc, 500);
        }
        // Shift is set after the key-down is sent, so the shift press itself carries isShiftOn
        // false.
        if (key.codes[0] == 42)
        {
            isShiftOn = true;
        }
        if(tv != null)
        {
            updateTextView(key);
        }

        invalidate();
    }


    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the key-up and undoes keyDown's state: repeat, shift flag and visual pressed state.
     */
    private void keyUp(Key key)
    {
        Log.i(TAG, "keyUp[" + key.label + "] (" + key.x + " " + key.y + ") size " + key.width + "x" + key.height);
        if(key.codes[0] == keycode_finish) {
            this.setVisibility(GONE);
        }
        // caps lock stays drawn as pressed while it is on
        if (key.codes[0] == 58)
        {
            if (!isCapsLockOn)
                key.onReleased(false);
        } else
            key.onReleased(false);

        // Caps lock always sends a key-up even though its visual press may persist.
        communicator.KeyEvent(false, key.codes[0], isCapsLockOn, isNumLockOn, isScrollLockOn);

        // The repeat stops only when the repeating key itself is released; lifting another key
        // leaves it running.
        if (key == repeatKey)
        {
            mainHandler.removeCallbacks(repeatKeyProc);

            repeatKey = null;
        }
        if (key.codes[0] == 42)
        {
            isShiftOn = false;
        }
        invalidate();
    }

    /**
     * Backspace and delete clear the whole field rather than one character. Only single-character
     * labels are appended, and the character shown follows the same shift and caps choice as
     * onDraw.
     */
    private void updateTextView(Key key) {
        String ss;
        // 14 = backspace, 83 = delete (scan codes)
        if(key.codes[0] == 14 || key.codes[0] == 83){
            tv.setText("");
        }else {
            if (key.label != null && key.label.length() == 1) {

                if (isCapsLockOn) {

                    if (isShiftOn) {
                        // letter rows Q..P, A..L, Z..M
                        if ((key.codes[0] >= 16 && key.codes[0] <= 25)
                                || (key.codes[0] >= 30 && key.codes[0] <= 38)
                                || (key.codes[0] >= 44 && key.codes[0] <= 50))
                            ss = key.label.toString();
                        else
                            ss = shiftKeys.get(keys.indexOf(key)).label.toString();
                    } else
                        ss = capslockKeys.get(keys.indexOf(key)).label.toString();
                } else if (isShiftOn)
                    ss = shiftKeys.get(keys.indexOf(key)).label.toString();
                else
                    ss = key.label.toString();
                // Past 40 characters the field is cleared first, so the 42nd keystroke leaves a
                // field holding one character.
                if(tv.length()>40){
                    tv.setText("");
                }
                tv.setText(tv.getText().toString() + ss);

            }
        }
    }

    /**
     * Re-sends key-down for the held key and reschedules itself while repeatKey is non-null; keyUp
     * removes pending callbacks and nulls the key to end the loop.
     */
    private Runnable repeatKeyProc = new Runnable()
    {
        public void run()
        {
            repeatKeyCount++;
            if (repeatKey != null)
            {
                communicator.KeyEvent(true, repeatKey.codes[0], isCapsLockOn, isNumLockOn,
                        isScrollLockOn);
                if(tv != null)updateTextView(repeatKey);

                mainHandler.postDelayed(repeatKeyProc, 50);
            }
        }
    };

    /**
     * Draws the keys here instead of leaving it to KeyboardView, so labels follow the live shift
     * and caps state without switching layouts.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDraw(Canvas canvas)
    {
        int[] drawableState;

        // keys is null until a start method runs, so nothing is drawn before then.
        if(keys == null){
            return;
        }
        for (Key key : keys)
        {
            // The background drawable's state follows the key's pressed state, so pressed keys are
            // drawn with the pressed look.
            drawableState = key.getCurrentDrawableState();

            keyBackground.setState(drawableState);
            keyBackground.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
            keyBackground.draw(canvas);

            // Coordinates below are relative to the key's top-left corner until the translation is
            // undone at the end of the loop.
            canvas.translate(key.x, key.y);

            if (key.label != null)
            {
                String ss;
                // Caps plus shift keeps lower-case letters but uses shifted symbols. Caps alone
                // uses the caps layout's labels, and shift alone uses the shift layout's labels.
                if (isCapsLockOn) {

                    if (isShiftOn) {
                        // letter rows Q..P, A..L, Z..M
                        if ((key.codes[0] >= 16 && key.codes[0] <= 25)
                                || (key.codes[0] >= 30 && key.codes[0] <= 38)
                                || (key.codes[0] >= 44 && key.codes[0] <= 50))
                            ss = key.label.toString();
                        else
                            ss = shiftKeys.get(keys.indexOf(key)).label.toString();
                    } else
                        ss = capslockKeys.get(keys.indexOf(key)).label.toString();
                } else if (isShiftOn)
                    ss = shiftKeys.get(keys.indexOf(key)).label.toString();
                else
                    ss = key.label.toString();
                //fornt size 判断 ss 字符串的长度
                if(ss.length() >1){
                    paint.setTextSize(labelTextSize);
                }else{
                    paint.setTextSize(labelTextSize + 10 );
                }

                // For width 100 with padding 10 on each side, x = (100-20)/2+10 = 50, the centre.
                // The y value is the vertical centre plus half of textSize minus descent, which
                // puts the baseline so the glyph sits roughly centred.
                canvas.drawText(
                        ss,
                        (key.width - padding.left - padding.right) / 2 + padding.left,
                        (key.height - padding.top - padding.bottom) / 2
                                + (paint.getTextSize() - paint.descent()) / 2 + padding.top,
                        paint);

            } else if (key.icon != null)
            {
                // The icon is centred inside the padded area at its intrinsic size, for example
                // (100-20-40)/2+10 = 30 for a 40-pixel icon.
                int drawableX = (key.width - padding.left - padding.right - key.icon
                        .getIntrinsicWidth()) / 2 + padding.left;
                int drawableY = (key.height - padding.top - padding.bottom - key.icon
                        .getIntrinsicHeight()) / 2 + padding.top;
                canvas.translate(drawableX, drawableY);
                key.icon.setBounds(0, 0,
                        key.icon.getIntrinsicWidth(), key.icon.getIntrinsicHeight());
                key.icon.draw(canvas);
                canvas.translate(-drawableX, -drawableY);
            }

            canvas.translate(-key.x, -key.y);
        }
    }

    /**
     * Key feedback: it plays the loaded click sound and passes the duration and amplitude to
     * StringUtils.
     */
    private void vibrate(long milliseconds, int amplitude)
    {

        // Full volume on both channels, no loop, at playback rate 2, the fastest SoundPool allows.
        soundPool.play(music,1,1,0,0,2);
        StringUtils.mouseKeyboardVibrate(context,milliseconds, amplitude, (int)milliseconds);
    }
}
