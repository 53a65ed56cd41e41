/*
 * Checked exception carrying an integer status alongside the message and cause; the three
 * constructors differ only in which of message and cause reach Exception, and getStatus returns
 * the stored status.
 */
package cn.edu.pellazo.lcell.service;

public class ServiceException extends Exception {
    private final int status;

    public ServiceException(int status, String detailMessage) {
        super(detailMessage);
        this.status = status;
    }

    public ServiceException(int status, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.status = status;
    }

    public ServiceException(int status, Throwable throwable) {
        super(throwable);
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }
}
