package ma.emploispublic.mobile.models;

/**
 * The "header" of every API answer: error 0 on success, a message, and the next page number, null
 * on the last page.
 */
public class Header {

    private int error;

    private String message;

    private Integer next;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Integer getNext() {
        return next;
    }
}
