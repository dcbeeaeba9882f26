/*
 * Shows the suras of one reciter as list rows and lets a tap either play a sura or download it to
 * external storage first. Each row shows a numbered title, a duration-and-size line and a play or
 * download icon. A tap goes to playSura. If parent.checkForPlayOrDownload returns false and the
 * device is online, playSura records the row, reveals its progress bar and starts a
 * DownloadFilesTask. The task asks Config.URL for the file's url, then copies it to <external
 * storage>/<reciterName>/<TITLE>.mp3 or, when it cannot, streams it through parent.startPlayer. A
 * long press on a downloaded row asks to delete it. The answers to that dialog, and a "Cancel
 * Download" answer, arrive in onActionCompleted.
 */
package com.alrorex.quran;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.banglacalendar.R;
import com.alrorex.helper.Config;
import com.alrorex.helper.CustomListener;
import com.alrorex.helper.JSONParser;
import com.alrorex.helper.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PlayListAdapter extends ArrayAdapter<PlayItem> implements CustomListener
{
    /**
     * Used as the prefix of the label passed to makeHttpRequest.
     */
    private String TAG = "@PlayListAdapter";
    /**
     * One holder shared by every getView call; it is only valid for the row being bound in the
     * current call.
     */
    private ViewHolder viewHolder;

    /**
     * The same list given to the superclass, so flipping an item's flags and calling
     * notifyDataSetChanged redraws that row.
     */
    private ArrayList<PlayItem> listItems;
    private MediaActivity parent;
    private LayoutInflater inflater;

    private String reciterId;
    private String reciterName;

    /**
     * Progress views of the row tapped last; each new task copies them when it is constructed.
     */
    private TextView selectedTxtProgress;
    private ProgressBar selectedProgressBar;

    /**
     * Set by the row click listener just before playSura, which reads its children to swap the
     * icon for the progress block.
     */
    private RelativeLayout selectedView;
    private int selectedPlayingIndex = -1;
    /**
     * -1 means no row is downloading. While it holds a row, that row cannot be deleted by long
     * press, and its value picks the row that selectedItemDuration and "Cancel Download" act on.
     */
    private int selectedIndexToDownload = -1;
    private int selectedIndexToDelete = -1;

    private JSONParser jParser = new JSONParser();
    private final int MEGABYTE = 128 * 1024;
    /**
     * Shared between the background copy and cancelDownload on the UI thread; null when no copy is
     * running.
     */
    private HttpURLConnection urlConnection;

    public PlayListAdapter(MediaActivity parent, LayoutInflater inflater, int textViewResourceId,
                           ArrayList<PlayItem> listItems, String reciterId, String reciterName)
    {
        super(parent, textViewResourceId, listItems);

        this.listItems = listItems;
        this.parent = parent;
        this.inflater = inflater;
        this.reciterId = reciterId;
        this.reciterName = reciterName;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View v, ViewGroup parent)
    {
        if(v == null)
        {
            // Inflates row_sura itself, so the textViewResourceId given to the constructor does
            // not shape the rows.
            v = inflater.inflate(R.layout.row_sura, null);

            viewHolder = new ViewHolder();
            viewHolder.playTitle = (TextView) v.findViewById(R.id.playTitle);
            viewHolder.duration = (TextView) v.findViewById(R.id.duration);
            viewHolder.statusIcon = (ImageView) v.findViewById(R.id.statusIcon);

            viewHolder.txtProgress = ((TextView) v.findViewById(R.id.txtProgress));
            viewHolder.progressBar = ((ProgressBar) v.findViewById(R.id.progressBar));
            viewHolder.progressBarInfo = (RelativeLayout) v.findViewById(R.id.progressBarInfo);

            v.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) v.getTag();
        }

        if(listItems.size() > 0)
        {
            // Any failure while binding leaves the row as inflated or recycled and is ignored.
            try
            {
                PlayItem item = listItems.get(position);
                // Worked example: position 4 with title "An-Nisa" shows "005. An-Nisa".
                viewHolder.playTitle.setText(String.format("%03d", (position + 1)) + ". " + item.TITLE);
                viewHolder.duration.setText(Html.fromHtml(item.DURATION + "\tSize: " + item.SIZE));

                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                if(item.IS_DOWNLOADED)
                    viewHolder.statusIcon.setImageResource(R.drawable.play);
                else
                    viewHolder.statusIcon.setImageResource(R.drawable.download2);

                // Every bind hides the progress block, including the rebinds that follow
                // notifyDataSetChanged.
                viewHolder.progressBarInfo.setVisibility(View.INVISIBLE);

                // The row's id carries its position, so the listeners, which only receive the
                // view, can find the item; recycled rows get it rewritten here.
                v.setId(position);
                v.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // Relies on the row_sura layout: a LinearLayout root whose first child
                            // LinearLayout holds the status/progress RelativeLayout at index 1. If
                            // that layout changes, the cast fails and the tap is silently ignored.
                            selectedView = (RelativeLayout) ((LinearLayout) ((LinearLayout) v).getChildAt(0)).getChildAt(1);
                            playSura(v.getId());
                        }
                        catch(Exception e)
                        {
                        }
                    }
                });

                v.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        try
                        {
                            selectedIndexToDelete = v.getId();
                            // The row being downloaded is never offered for deletion.
                            if(selectedIndexToDelete != selectedIndexToDownload)
                            {
                                if(listItems.get(selectedIndexToDelete).IS_DOWNLOADED)
                                {
                                    // The chosen button label comes back through onActionCompleted
                                    // on this adapter.
                                    Util.getInstance().showConsentDialog(PlayListAdapter.this.parent, "Warning", "Do you want to delete Sura " +
                                                    listItems.get(selectedIndexToDelete).TITLE + "?",
                                            new String[]{"Delete", "Back"},
                                            PlayListAdapter.this);
                                }
                            }
                        }
                        catch(Exception e)
                        {
                        }

                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
            catch(Exception e)
            {
            }
        }

        return v;
    }

    private class ViewHolder
    {
        TextView playTitle;
        TextView duration;
        ImageView statusIcon;

        TextView txtProgress;
        ProgressBar progressBar;
        RelativeLayout progressBarInfo;
    }

    /**
     * Marks the item downloaded so its rebind shows the play icon; -1 is ignored.
     */
    private void updateSelectedItemStatus(int index)
    {
        if(index > -1)
        {
            listItems.get(index).IS_DOWNLOADED = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Acts on the row currently downloading, prefixing the message with "Duration: " and marking
     * it downloaded; it does nothing when no row is downloading.
     */
    protected void selectedItemDuration(String message)
    {
        if(selectedIndexToDownload > -1)
        {
            listItems.get(selectedIndexToDownload).DURATION = "Duration: " + message;
            listItems.get(selectedIndexToDownload).IS_DOWNLOADED = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onActionCompleted(Object data)
    {
        try
        {
            // Only the two labels below act; any other answer, such as "Back", leaves everything
            // unchanged.
            if(data.toString().equals("Delete"))
            {
                // Must build the same path that doInBackground writes to: external storage, then
                // reciterName, then TITLE.mp3.
                String path = Environment.getExternalStorageDirectory() + "/" + reciterName + "/";
                new File(path+listItems.get(selectedIndexToDelete).TITLE + ".mp3").delete();

                listItems.get(selectedIndexToDelete).IS_DOWNLOADED = false;
                Toast.makeText(parent, "Sura " + listItems.get(selectedIndexToDelete).TITLE +
                        " has been deleted suceesfully.", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }
            else if(data.toString().equals("Cancel Download"))
            {
                // Closes the shared connection first so the background copy stops reading before
                // its file is removed.
                cancelDownload();

                String path = Environment.getExternalStorageDirectory() + "/" + reciterName + "/";
                new File(path+listItems.get(selectedIndexToDownload).TITLE + ".mp3").delete();

                listItems.get(selectedIndexToDownload).IS_DOWNLOADED = false;
                Toast.makeText(parent, "Sura " + listItems.get(selectedIndexToDownload).TITLE +
                        " is not downloaded completely.", Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void playSura(int index)
    {
        // A tap that does not lead to a download also leaves any running task untouched.
        PlayItem item = listItems.get(index);

        if(!parent.checkForPlayOrDownload(reciterName, item.TITLE))
        {
            if(Util.getInstance().isConnectingToInternet(parent))
            {
                // Must be set before the task is constructed, because the task copies this index
                // in its field initializer.
                selectedIndexToDownload = index;

                //Show progressBar info
                selectedView.getChildAt(1).setVisibility(View.INVISIBLE);
                // Child 0 of the selected view is the progress block; child 1 is hidden while it
                // shows.
                selectedView.getChildAt(0).setVisibility(View.VISIBLE);

                // Inside the progress block, child 0 is the ProgressBar and child 1 the percentage
                // text.
                selectedTxtProgress = ((TextView)(((RelativeLayout)selectedView.getChildAt(0)).getChildAt(1)));
                selectedProgressBar = ((ProgressBar)(((RelativeLayout)selectedView.getChildAt(0)).getChildAt(0)));

                selectedTxtProgress.setText("0 %");
                selectedProgressBar.setProgress(0);

                // The task reads the reciter from the adapter fields, not from these arguments,
                // and keeps the item's index and progress views as they are now.
                new DownloadFilesTask().execute(reciterId, reciterName, item.ID, item.TITLE);
            }
            else
            {
                Toast.makeText(parent, "Internet is not connected", Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            // The sura is handled by the parent without downloading, so no row counts as
            // downloading.
            selectedIndexToDownload = -1;
            selectedPlayingIndex = index;
        }
    }

    /**
     * Its field initializers run on the UI thread when playSura constructs it, so later taps
     * cannot redirect a running task to another row or other progress views.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Void>
    {
        private String fileUrl;
        private int index = selectedIndexToDownload;
        private TextView txtProgress = selectedTxtProgress;
        private ProgressBar progressBar = selectedProgressBar;
        /**
         * Set in onPreExecute and cleared only when the storage branch of doInBackground copied
         * the whole file. onPostExecute reads it to choose between a completion toast and
         * streaming.
         */
        private boolean isDownloading = false;

        @Override
        protected void onPreExecute()
        {
            try
            {
                isDownloading = true;
            }
            catch(Exception ex)
            {
            }
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                List<NameValuePair> postParams = new ArrayList<>();
                // Sends the reciter and file ids as POST fields; the reply is expected to be JSON
                // with success, message and url.
                postParams.add(new BasicNameValuePair("dir_id", reciterId));
                postParams.add(new BasicNameValuePair("file_id", listItems.get(index).ID));

                JSONObject json = jParser.makeHttpRequest(TAG + "/doInBackground()", Config.URL, "POST", postParams);

                // On any other success value, or on an exception, fileUrl stays null and
                // onPostExecute neither plays nor marks anything.
                if(json.getInt("success") == 1)
                {
                    // The value is discarded, but a reply without "message" throws here, before
                    // url is read.
                    json.getString("message").trim();
                    fileUrl = json.getString("url").trim();

                    // Without storage access the flag stays set, so the file is streamed instead
                    if(parent.isStoragePermissionGranted() && StorageHelper.isExternalStorageReadableAndWritable())
                    {
                        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                        File folder = new File(extStorageDirectory, reciterName);
                        // The result is ignored, so an existing folder is simply reused.
                        folder.mkdir();
                        File downloadFile = new File(folder, listItems.get(index).TITLE + ".mp3");
                        downloadFile.createNewFile();

                        try
                        {
                            URL url = new URL(fileUrl);
                            // Kept in the field so cancelDownload on the UI thread can disconnect
                            // it.
                            urlConnection = (HttpURLConnection) url.openConnection();
                            urlConnection.connect();
                            InputStream inputStream = urlConnection.getInputStream();
                            FileOutputStream fout = new FileOutputStream(downloadFile);

                            // Used only for the percentage. Worked example: 65536 of 262144 bytes
                            // read gives (65536 * 100) / 262144 = 25. An unknown length (-1)
                            // leaves it at 0.
                            final long fileSize = urlConnection.getContentLength();
                            long downloadedSize = 0;
                            long bufferSize = 128 * 1024;
                            byte[] buffer = new byte[(int) bufferSize];
                            long count;
                            // read returns -1 at end of stream, which ends the loop.
                            while((count = inputStream.read(buffer)) > 0)
                            {
                                downloadedSize += count;
                                int progress = fileSize > 0 ? (int) ((downloadedSize * 100) / fileSize) : 0;
                                // Progress is published before the chunk is written, so the bar
                                // can lead the file by one buffer.
                                publishProgress(progress);
                                fout.write(buffer, 0, (int) count);
                            }

                            inputStream.close();
                            fout.close();
                            urlConnection.disconnect();

                            // Only a full copy reaches here, leaving the flag cleared for
                            // onPostExecute.
                            urlConnection = null;
                            isDownloading = false;
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            // A broken copy is not kept as a downloaded sura; the sura is streamed.
                            cancelDownload();
                            downloadFile.delete();
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            // Worked example: 25 shows "25%".
            txtProgress.setText(progress[0]+"%");
            progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                // A cleared flag means the storage branch copied the whole file.
                if(!isDownloading)
                {
                    Toast.makeText(parent, "Download is complteded", Toast.LENGTH_LONG).show();
                    updateSelectedItemStatus(index);
                }
                // Without a url from the server there is nothing to stream.
                else if(fileUrl != null)
                {
                    parent.startPlayer(listItems.get(index).TITLE, fileUrl);
                }
                // This download is over, so its row is no longer the one downloading.
                if(selectedIndexToDownload == index)
                {
                    selectedIndexToDownload = -1;
                }
            }
            catch(Exception ex)
            {
            }
        }
    }

    /**
     * Any failure while disconnecting is ignored; the field is cleared only after a successful
     * disconnect.
     */
    private void cancelDownload()
    {
        try
        {
            if(urlConnection != null)
            {
                urlConnection.disconnect();
                urlConnection = null;
            }
        }
        catch(Exception ex)
        {
        }
    }
}
