package si.garleno;

/**
 * The name under which the callers start CaptureMultipleImages: pictures of a document
 * (DOCUMENT_PHOTO) or of a position (POSITION) of the document in HEAD.
 */
public class CaptureImage extends CaptureMultipleImages {
}
