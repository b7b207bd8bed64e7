package ir.tapsell.plus;

/**
 * Single-method mapping from a source request builder to a target.
 */
interface RequestTransformer {
    TransformTarget transform(TransformSource urlRequestBuilder);
}
