/*
 * One call-forwarding condition on the "Переадресация" page: its row title, the service code
 * used to switch it on ("**code*number#") and off ("##code#"), and the code used to check it
 * ("*#code#").
 */
package app.actions;

public final class DialCode {
    public final String title;
    public final String code;
    public final String checkCode;

    public DialCode(String title, String code, String checkCode) {
        this.title = title;
        this.code = code;
        this.checkCode = checkCode;
    }
}
