/*
 * Loads the positions of a service order together with the picking documents linked to it. In
 * doInBackground the identifiers of linked heads are read from the local database, those heads are
 * loaded, and positions for the order and service group are computed from both. A failure while
 * loading heads is kept in mError and shown as a Toast on the UI thread. The listener then
 * receives the positions and the heads.
 */
package si.garleno.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.text.MessageFormat;
import java.util.List;

import si.garleno.R;
import si.garleno.database.DbComm;
import si.garleno.domain.DocInfo;
import si.garleno.domain.Head;
import si.garleno.domain.Position;
import si.garleno.supportclasses.CommonFunctions;

public class AsyncLoadServicePositions extends AsyncTask<Integer, Void, List<Position>> {
    private Context mContext;
    private DocInfo mDocInfo;
    private Head mHead;
    private Integer mServiceGroup;
    private LoadPositionsListener mLoadPositionsFinished;

    /**
     * Filled on the background thread and read in onPostExecute. It stays null when there is no
     * service order or the head lookup failed.
     */
    List<Head> pickingHeads = null;

    /** Why the head lookup failed; onPostExecute shows it. */
    private String mError = null;


    public AsyncLoadServicePositions(Context context, LoadPositionsListener loadPositionsListener, DocInfo docInfo, Head serviceOrder, Integer serviceGroup) {
        mContext = context;
        mDocInfo = docInfo;
        mHead = serviceOrder;
        mServiceGroup = serviceGroup;
        mLoadPositionsFinished = loadPositionsListener;
    }



    @Override
    protected List<Position> doInBackground(Integer... params) {
        DbComm dbComm = new DbComm(mContext);
        //service order positions
        if (mHead != null) {
            //get only the heads linked with this document
            List<String> linkedHeads = dbComm.getLinkedHeads(mHead);
            // Only the head load is guarded; the linked-head query above and the position query
            // below run outside the try.
            try {
                //get heads from db
                pickingHeads = dbComm.getPicking().getPickingDocumentHeads(linkedHeads);

            } catch (Exception e) {
                e.printStackTrace();
                // The message is stored instead of rethrown, so positions are still loaded below.
                // The Toast has to wait for onPostExecute because this method runs off the UI
                // thread.
                mError = CommonFunctions.getExceptionMessage(e);
            }
            // This runs even when the head lookup failed, in which case pickingHeads is still
            // null.
            return dbComm.getPicking().getServiceDocPositions(mHead, pickingHeads, mServiceGroup);
        }

        // Without a service order nothing is loaded, and the listener gets null for both the
        // positions and the heads.
        return null;
    }

    @Override
    protected void onPostExecute(List<Position> positions) {
        super.onPostExecute(positions);

        if (mError != null) {
            // The localized text is used as a MessageFormat pattern, with mError as its argument
            // 0.
            Toast.makeText(mContext, MessageFormat.format(mContext.getString(R.string.alert_box_picking_order_get_linked_document_error_message), mError), Toast.LENGTH_LONG).show();
        }

        if (mLoadPositionsFinished != null) {
            mLoadPositionsFinished.mLoadPositionsFinished(positions, pickingHeads);
        }

    }


    public interface LoadPositionsListener {
        public void mLoadPositionsFinished(List<Position> positions, List<Head> heads);
    }

}
