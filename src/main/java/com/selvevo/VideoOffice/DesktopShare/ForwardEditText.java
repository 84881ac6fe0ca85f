/*
 * Turns an Android text field into a keyboard forwarder. Special keys caught by an OnKeyListener,
 * and single characters typed through the soft keyboard, are looked up in a table and sent as
 * press and release key messages to Global.g_pDesktopShareSidebar. Init builds the table and
 * registers both listeners, and every constructor calls it. The TextWatcher empties the field
 * after each change so that each new character is looked up on its own. Volume keys go to
 * Global.g_pAudioDeviceManager instead, and three input filters (alphabetic, alphanumeric and
 * Korean) are defined alongside.
 */
package com.selvevo.VideoOffice.DesktopShare;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.selvevo.VideoOffice.Global;

import java.util.HashMap;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class ForwardEditText extends EditText {

    public interface OnKeyInputListener {
        public boolean OnKeyInput (int keyCode, KeyEvent event, boolean DOWN) ;
    }

    /**
     * Maps text to key data. Keys are either the exact text the field can hold (one character such
     * as "a", "!" or "ㅂ") or a name produced by the key listener ("Enter", "Left"). The field is
     * null until Init fills it.
     */
    private HashMap<String, KeyInfo> m_tblKeyInfo = null;

    public ForwardEditText(Context context) {
        super(context);
        Init();
    }

    public ForwardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public ForwardEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    /**
     * Every constructor calls Init. A further call rebuilds the table and adds a second
     * TextWatcher, and each typed character would then be sent once per watcher.
     */
    public void Init() {
        m_tblKeyInfo = new HashMap<String, KeyInfo>();

        // One-character buffer reused by the three loops; toString takes a new String each time,
        // so every map key is separate.
        StringBuilder strchar = new StringBuilder(" ");
        char ch;
        // Alpha Upper Case
        for(int i = 0; i < 26; i++) {
            // Uppercase letters get key code 65+i with flag 1, so "B" (i=1) gets 66, scan code 0,
            // flag 1.
            ch = (char)(65 + i);
            strchar.setCharAt(0,ch);
            m_tblKeyInfo.put(strchar.toString(), new KeyInfo( strchar.toString(), 65 + i, 0, (byte)1) );
        }
        // Alpha Small Case
        for(int i = 0; i < 26; i++) {
            // Lowercase letters reuse the uppercase key code and differ only by flag 0, so "b"
            // also maps to 66 but with flag 0.
            ch = (char)(97 + i);
            strchar.setCharAt(0,ch);
            m_tblKeyInfo.put(strchar.toString(), new KeyInfo( strchar.toString(), 65 + i, 0, (byte)0) );
        }
        // Digit
        for(int i = 0; i < 10; i++) {
            // Digits "0".."9" map to key codes 48..57 with flag 0.
            ch = (char)(48 + i);
            strchar.setCharAt(0,ch);
            m_tblKeyInfo.put(strchar.toString(), new KeyInfo( strchar.toString(), 48 + i, 0, (byte)0) );
        }
        // Function Key
        m_tblKeyInfo.put("F1" , new KeyInfo("F1" , 112, 59, (byte)0));
        m_tblKeyInfo.put("F2" , new KeyInfo("F2" , 113, 60, (byte)0));
        m_tblKeyInfo.put("F3" , new KeyInfo("F3" , 114, 61, (byte)0));
        m_tblKeyInfo.put("F4" , new KeyInfo("F4" , 115, 62, (byte)0));
        m_tblKeyInfo.put("F5" , new KeyInfo("F5" , 116, 63, (byte)0));
        m_tblKeyInfo.put("F6" , new KeyInfo("F6" , 117, 64, (byte)0));
        m_tblKeyInfo.put("F7" , new KeyInfo("F7" , 118, 65, (byte)0));
        m_tblKeyInfo.put("F8" , new KeyInfo("F8" , 119, 66, (byte)0));
        m_tblKeyInfo.put("F9" , new KeyInfo("F9" , 120, 67, (byte)0));
        m_tblKeyInfo.put("F10", new KeyInfo("F10", 121, 68, (byte)0));
        m_tblKeyInfo.put("F11", new KeyInfo("F11", 122, 87, (byte)0));
        m_tblKeyInfo.put("F12", new KeyInfo("F12", 123, 88, (byte)0));
        // Special Key
        m_tblKeyInfo.put("Backspace", new KeyInfo("Backspace", 8,  14, (byte)0));
        m_tblKeyInfo.put("Tab"      , new KeyInfo("Tab"      , 9,  15, (byte)0));
        m_tblKeyInfo.put("Enter"    , new KeyInfo("Enter"    , 13, 28, (byte)0));
        // A newline typed through the soft keyboard arrives as text rather than a key event; this
        // entry makes it send the same codes as "Enter".
        m_tblKeyInfo.put("\n"       , new KeyInfo("\n"       , 13, 28, (byte)0));
        m_tblKeyInfo.put("Shift"    , new KeyInfo("Shift"    , 16, 42, (byte)0));
        m_tblKeyInfo.put("Control"  , new KeyInfo("Control"  , 17, 29, (byte)0));
        m_tblKeyInfo.put("CapsLock" , new KeyInfo("CapsLock" , 20, 58, (byte)0));
        m_tblKeyInfo.put("Esc"      , new KeyInfo("Esc"      , 27, 1,  (byte)0));
        m_tblKeyInfo.put("PageUp"   , new KeyInfo("PageUp"   , 33, 73, (byte)0));
        m_tblKeyInfo.put("PageDown" , new KeyInfo("PageDown" , 34, 81, (byte)0));
        m_tblKeyInfo.put("End"      , new KeyInfo("End"      , 35, 79, (byte)0));
        m_tblKeyInfo.put("Home"     , new KeyInfo("Home"     , 36, 71, (byte)0));
        m_tblKeyInfo.put("Left"     , new KeyInfo("Left"     , 37, 75, (byte)0));
        m_tblKeyInfo.put("Up"       , new KeyInfo("Up"       , 38, 72, (byte)0));
        m_tblKeyInfo.put("Right"    , new KeyInfo("Right"    , 39, 77, (byte)0));
        m_tblKeyInfo.put("Down"     , new KeyInfo("Down"     , 40, 80, (byte)0));
        m_tblKeyInfo.put("Insert"   , new KeyInfo("Insert"   , 45, 82, (byte)0));
        m_tblKeyInfo.put("Delete"   , new KeyInfo("Delete"   , 46, 83, (byte)0));
        m_tblKeyInfo.put("NumLock"  , new KeyInfo("NumLock"  ,144, 69, (byte)0));
        m_tblKeyInfo.put("ScrLk"    , new KeyInfo("ScrLk"    ,145, 70, (byte)0));
        m_tblKeyInfo.put("Pause"    , new KeyInfo("Pause"    , 19, 15, (byte)0));
        // Special Key 2
        m_tblKeyInfo.put(" ", new KeyInfo(" ", 32, 57, (byte)0));
        // Special Key 3
        m_tblKeyInfo.put( ")", new KeyInfo( ")", 48,  11, (byte)1));
        // Each shifted symbol on a digit row shares that digit's key code with flag 1: ")" takes
        // 48 like "0", "!" takes 49 like "1", "(" takes 57 like "9".
        m_tblKeyInfo.put( "!", new KeyInfo( "!", 49,  2,  (byte)1));
        m_tblKeyInfo.put( "@", new KeyInfo( "@", 50,  3,  (byte)1));
        m_tblKeyInfo.put( "#", new KeyInfo( "#", 51,  4,  (byte)1));
        m_tblKeyInfo.put( "$", new KeyInfo( "$", 52,  5,  (byte)1));
        m_tblKeyInfo.put( "%", new KeyInfo( "%", 53,  6,  (byte)1));
        m_tblKeyInfo.put( "^", new KeyInfo( "^", 54,  7,  (byte)1));
        m_tblKeyInfo.put( "&", new KeyInfo( "&", 55,  8,  (byte)1));
        m_tblKeyInfo.put( "*", new KeyInfo( "*", 56,  9,  (byte)1));
        m_tblKeyInfo.put( "(", new KeyInfo( "(", 57, 10,  (byte)1));
        // Punctuation comes in pairs that share one key code and differ only by the flag: ";"
        // sends 186 with flag 0, ":" sends 186 with flag 1. Scan code is 0 throughout.
        m_tblKeyInfo.put( ";", new KeyInfo( ";",186,  0,  (byte)0));
        m_tblKeyInfo.put( ":", new KeyInfo( ":",186,  0,  (byte)1));
        m_tblKeyInfo.put( "=", new KeyInfo( "=",187,  0,  (byte)0));
        m_tblKeyInfo.put( "+", new KeyInfo( "+",187,  0,  (byte)1));
        m_tblKeyInfo.put( "-", new KeyInfo( "-",189,  0,  (byte)0));
        m_tblKeyInfo.put( "_", new KeyInfo( "_",189,  0,  (byte)1));
        m_tblKeyInfo.put( "/", new KeyInfo( "/",191,  0,  (byte)0));
        m_tblKeyInfo.put( "?", new KeyInfo( "?",191,  0,  (byte)1));
        m_tblKeyInfo.put( "`", new KeyInfo( "`",192,  0,  (byte)0));
        m_tblKeyInfo.put( "~", new KeyInfo( "~",192,  0,  (byte)1));
        m_tblKeyInfo.put( "[", new KeyInfo( "[",219,  0,  (byte)0));
        m_tblKeyInfo.put( "{", new KeyInfo( "{",219,  0,  (byte)1));
        m_tblKeyInfo.put("\\", new KeyInfo("\\",220,  0,  (byte)0));
        m_tblKeyInfo.put( "|", new KeyInfo( "|",220,  0,  (byte)1));
        m_tblKeyInfo.put( "]", new KeyInfo( "]",221,  0,  (byte)0));
        m_tblKeyInfo.put( "}", new KeyInfo( "}",221,  0,  (byte)1));
        m_tblKeyInfo.put("'", new KeyInfo("\"",222,  0,  (byte)0));
        m_tblKeyInfo.put("\"",new KeyInfo("\"",222,  0,  (byte)1));
        m_tblKeyInfo.put( ",", new KeyInfo(",",188,  0,  (byte)0));
        m_tblKeyInfo.put( "<", new KeyInfo("<",188,  0,  (byte)1));
        m_tblKeyInfo.put( ".", new KeyInfo(".",190,  0,  (byte)0));
        m_tblKeyInfo.put( ">", new KeyInfo(">",190,  0,  (byte)1));
        // Korean Key 1단
        m_tblKeyInfo.put("ㅂ", new KeyInfo("ㅂ",81,  0, (byte)0));
        // Doubled consonants send the same key code as their plain form with flag 1, so "ㅃ" is 81
        // with flag 1.
        m_tblKeyInfo.put("ㅃ", new KeyInfo("ㅃ",81,  0, (byte)1));
        m_tblKeyInfo.put("ㅈ", new KeyInfo("ㅈ",87,  0, (byte)0));
        m_tblKeyInfo.put("ㅉ", new KeyInfo("ㅉ",87,  0, (byte)1));
        m_tblKeyInfo.put("ㄷ", new KeyInfo("ㄷ",69,  0, (byte)0));
        m_tblKeyInfo.put("ㄸ", new KeyInfo("ㄸ",69,  0, (byte)1));
        m_tblKeyInfo.put("ㄱ", new KeyInfo("ㄱ",82,  0, (byte)0));
        m_tblKeyInfo.put("ㄲ", new KeyInfo("ㄲ",82,  0, (byte)1));
        m_tblKeyInfo.put("ㅅ", new KeyInfo("ㅅ",84,  0, (byte)0));
        m_tblKeyInfo.put("ㅆ", new KeyInfo("ㅆ",84,  0, (byte)1));
        m_tblKeyInfo.put("ㅛ", new KeyInfo("ㅛ",89,  0, (byte)0));
        m_tblKeyInfo.put("ㅕ", new KeyInfo("ㅕ",85,  0, (byte)0));
        m_tblKeyInfo.put("ㅑ", new KeyInfo("ㅑ",73,  0, (byte)0));
        m_tblKeyInfo.put("ㅐ", new KeyInfo("ㅐ",79,  0, (byte)0));      // ㅐ <-> ㅒ
        m_tblKeyInfo.put("ㅒ", new KeyInfo("ㅒ",79,  0, (byte)1));
        m_tblKeyInfo.put("ㅔ", new KeyInfo("ㅔ",80,  0, (byte)0));      // ㅔ <-> ㅖ
        m_tblKeyInfo.put("ㅖ", new KeyInfo("ㅖ",80,  0, (byte)1));
        // Korean Key 2단
        m_tblKeyInfo.put("ㅁ", new KeyInfo("ㅁ",65,  0, (byte)0));
        m_tblKeyInfo.put("ㄴ", new KeyInfo("ㄴ",83,  0, (byte)0));
        m_tblKeyInfo.put("ㅇ", new KeyInfo("ㅇ",68,  0, (byte)0));
        m_tblKeyInfo.put("ㄹ", new KeyInfo("ㄹ",70,  0, (byte)0));
        m_tblKeyInfo.put("ㅎ", new KeyInfo("ㅎ",71,  0, (byte)0));
        m_tblKeyInfo.put("ㅗ", new KeyInfo("ㅗ",72,  0, (byte)0));
        m_tblKeyInfo.put("ㅓ", new KeyInfo("ㅓ",74,  0, (byte)0));
        m_tblKeyInfo.put("ㅏ", new KeyInfo("ㅏ",75,  0, (byte)0));
        m_tblKeyInfo.put("ㅣ", new KeyInfo("ㅣ",76,  0, (byte)0));
        // Korean Key 3단
        m_tblKeyInfo.put("ㅋ", new KeyInfo("ㅋ",90,  0, (byte)0));
        m_tblKeyInfo.put("ㅌ", new KeyInfo("ㅌ",88,  0, (byte)0));
        m_tblKeyInfo.put("ㅊ", new KeyInfo("ㅊ",67,  0, (byte)0));
        m_tblKeyInfo.put("ㅍ", new KeyInfo("ㅍ",86,  0, (byte)0));
        m_tblKeyInfo.put("ㅠ", new KeyInfo("ㅠ",66,  0, (byte)0));
        m_tblKeyInfo.put("ㅜ", new KeyInfo("ㅜ",78,  0, (byte)0));
        m_tblKeyInfo.put("ㅡ", new KeyInfo("ㅡ",77,  0, (byte)0));

        // Focus in touch mode lets the field receive soft keyboard input as soon as it is tapped.
        setFocusable(true);
        setFocusableInTouchMode(true);

        // NO_SUGGESTIONS asks the keyboard not to offer suggestions, so typed characters reach the
        // TextWatcher one at a time instead of as replacement words.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Handles keys that produce no text. Returning true consumes the event; returning false
        // lets EditText insert the text, which the TextWatcher then forwards.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keycode, KeyEvent event) {
                // Volume keys are always consumed, even when no audio manager exists. Only
                // ACTION_DOWN is passed on, so one press changes the volume once.
                if (keycode == KeyEvent.KEYCODE_VOLUME_UP || keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if( Global.g_pAudioDeviceManager != null ) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            Global.g_pAudioDeviceManager.onKeyVolume(keycode, event);
                        }
                    }
                    return true;
                }

                // With no sidebar nothing is forwarded, and every other key gets normal EditText
                // handling.
                if(    Global.g_pDesktopShareSidebar == null ) { return false; }

                String strKeyName = null;
                // Only these six keys are translated into table names; any other keycode leaves
                // strKeyName null and falls through to return false.
                switch(keycode) {
                    case KeyEvent.KEYCODE_ENTER:
                        strKeyName = "Enter";
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        strKeyName = "Backspace";
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        strKeyName = "Up";
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        strKeyName = "Down";
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        strKeyName = "Left";
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        strKeyName = "Right";
                        break;
                    case KeyEvent.KEYCODE_TAB:
                        strKeyName = "Tab";
                        break;
                }

                if( strKeyName != null ) {
                    KeyInfo keyInfo = m_tblKeyInfo.get(strKeyName);
                    if( keyInfo != null ) {
                        // Action byte 1 is sent on key down and 2 on key up, so a held key sends
                        // its down events followed by one up. Other actions send nothing but are
                        // still consumed by the return below.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            Global.g_pDesktopShareSidebar.SendKeyboardMsg(keyInfo.m_nKeyCode, keyInfo.m_nScanCode, (byte) 1, keyInfo.m_btShiftAltCtrl);
                        } else if (event.getAction() == KeyEvent.ACTION_UP) {
                            Global.g_pDesktopShareSidebar.SendKeyboardMsg(keyInfo.m_nKeyCode, keyInfo.m_nScanCode, (byte) 2, keyInfo.m_btShiftAltCtrl);
                        }
                        return true;
                    }
                    // Enter is always consumed, even without a mapping
                    if( keycode == KeyEvent.KEYCODE_ENTER ) {
                        return true;
                    }
                }

                // Unmapped keys, including letters on a hardware keyboard, go to EditText and
                // reach the sidebar through the TextWatcher.
                return false;
            }
        });

        // Forwards typed text. Each change is sent as a complete press and release, then the field
        // is cleared.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text in afterTextChanged fires this watcher again with empty text;
                // this check stops that pass from sending anything.
                if(s.length() > 0) {
                    String strIn = s.toString();
                    // The whole field content is the lookup key, so only a single mapped character
                    // (or "\n") matches. Text such as "ab" finds no entry and sends nothing.
                    KeyInfo keyInfo = m_tblKeyInfo.get( strIn );
                    DesktopShareSidebar desktopShareSidebar = Global.g_pDesktopShareSidebar;
                    if( desktopShareSidebar != null && keyInfo != null ) {
                        // Press (1) is followed at once by release (2), because a text change
                        // carries no separate key-up.
                        desktopShareSidebar.SendKeyboardMsg(keyInfo.m_nKeyCode, keyInfo.m_nScanCode, (byte) 1, keyInfo.m_btShiftAltCtrl);
                        Global.g_pDesktopShareSidebar.SendKeyboardMsg(keyInfo.m_nKeyCode, keyInfo.m_nScanCode, (byte) 2, keyInfo.m_btShiftAltCtrl);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length check stops the clear from recursing forever, since clearing triggers
                // this method again with an empty Editable.
                if(s.length() > 0)
                {
                    s.clear();
                    getText().clear();
                    setText("");
                }
            }
        });
    }

    /**
     * Each filter compiles its pattern on every call and tests the whole inserted source.
     * Returning "" drops the insertion, while null keeps it as typed, per the InputFilter
     * contract. An empty source, as on deletion, also fails the "+" pattern and returns "".
     */
    protected InputFilter filterAlpha = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    protected InputFilter filterAlphaNum = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[a-zA-Z0-9]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    protected InputFilter filterKor = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Accepts only the Hangul compatibility jamo range and the precomposed Hangul syllable
            // range.
            Pattern ps = Pattern.compile("^[\u3131-\u3163\uac00-\ud7a3]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    /**
     * Passes keys through unchanged, so the input method still sees them before the OnKeyListener
     * does.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
    }

}
