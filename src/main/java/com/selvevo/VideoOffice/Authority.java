/*
 * Holds one public boolean flag for each permission, covering share and video mode changes,
 * whiteboard actions, web and media sharing, remote control, recording, chat, messages, uploads,
 * calls and pan-tilt. The constructor sets every flag to one value, so a caller starts from all
 * granted or all denied and then changes single fields.
 */
package com.selvevo.VideoOffice;

public class Authority {
    /**
     * Field initializers run before this body, so the argument always replaces their true
     * defaults, and false gives a fully restricted set.
     */
    public Authority(boolean bAll) {
        bShareModeChange = bAll;
        bVideoModeChange = bAll;
        bDocumentShare = bAll;
        bWhiteboardDraw = bAll;
        bWhiteboardSave = bAll;
        bWhiteboardPrint = bAll;
        bShareWeb = bAll;
        bShareMedia = bAll;
        bMediaDesktop = bAll;
        bRemoteControl = bAll;
        bRecord = bAll;
        bSendChat = bAll;
        bSendMessage = bAll;
        bFileUpload = bAll;
        bCallPolycom = bAll;
        bCallTelephone = bAll;
        bUsePantilt = bAll;
    }

    /**
     * This class declares only one constructor, and it overwrites every flag, so none of these
     * true defaults survive construction.
     */
    public boolean bShareModeChange = true;
    public boolean bVideoModeChange = true;
    public boolean bDocumentShare = true;
    public boolean bWhiteboardDraw = true;
    public boolean bWhiteboardSave = true;
    public boolean bWhiteboardPrint = true;
    public boolean bShareWeb = true;
    public boolean bShareMedia = true;
    public boolean bMediaDesktop = true;
    public boolean bRemoteControl = true;
    public boolean bRecord = true;

    public boolean bSendChat = true;
    public boolean bSendMessage = true;
    public boolean bFileUpload = true;
    public boolean bCallPolycom = true;
    public boolean bCallTelephone = true;
    public boolean bUsePantilt = true;
}
