/*
 * Unchecked exception that VideoAd.play throws when the publisher ID is null.
 */
package ir.talnoza.androidClient;

public class PublisherIDNotSuppliedException extends  RuntimeException {

    PublisherIDNotSuppliedException() {
        super("please add your PublisherID!");
    }

}
