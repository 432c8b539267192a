/*
 * Holds string names for keyboard show and hide notifications and the user-info keys for keyboard
 * frames; UIViewController posts the will-show and will-hide ones with the end frame.
 */
package net.jalsavo.papyrus.basekit;

public class UIWindow
{
    public static String UIKeyboardDidHideNotification  = "KeyboardDidHide";
    public static String UIKeyboardDidShowNotification  = "KeyboardDidShow";
    public static String UIKeyboardWillHideNotification = "KeyboardWillHide";
    public static String UIKeyboardWillShowNotification = "KeyboardWillShow";

    public static String UIKeyboardFrameBeginUserInfoKey = "KeyboardFrameBegin";
    public static String UIKeyboardFrameEndUserInfoKey   = "KeyboardFrameEnd";
}
