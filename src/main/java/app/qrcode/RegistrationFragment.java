/*
 * Runs the QR code sign-up flow by swapping child step fragments into reg_container, and holds the
 * QrFormData that every step reads and writes. onCreateView loads numbered UI texts from the
 * service, and its callback then shows the QR list for a logged-in account or the login step
 * otherwise. Choosing a code either resets the form for a new code or fills it through loadQr, and
 * both paths lead to the summary. submitQr posts the form to the create or edit endpoint and ends
 * on the completion step. qrType decides which steps and fields are used, and the host activity
 * must implement RegistrationListener.
 */
package app.qrcode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.net.ApiCallback;
import app.net.ApiTask;
import app.ui.AccountFragment;
import app.ui.CodeCreationFragment;
import app.ui.CodeTypeFragment;
import app.ui.LoginFragment;
import app.ui.MessagePreferenceFragment;
import app.ui.PetStepFragment;
import app.ui.RegistrationCompleteFragment;
import app.util.LoadingDialog;
import app.util.Prefs;

import com.calvitia.andoind.scan_n_track.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFragment extends BackHandlingFragment {

    /**
     * Shown before each request and hidden in its callback. It is created in onCreateView, so no
     * request may start before that.
     */
    LoadingDialog loader;
    QrFormData formData;
    /**
     * Server texts keyed by their ID, filled by loadTexts and read by the navigation methods with
     * fixed keys; a key that never arrived yields null from SparseArray.get.
     */
    SparseArray<String> texts;
    /**
     * The login and code-type steps are built once, kept in these fields and reused on each later
     * visit.
     */
    LoginFragment loginFragment = null;
    CodeTypeFragment codeTypeFragment = null;
    private RegistrationListener listener;
    private boolean busy = false;

    // Rethrows a checked exception unchanged, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Joins every line of the stream without separators. After a read error it returns what was
     * read so far, and the stream is closed in both cases.
     */
    private String readStream(InputStream is) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
        return sb.toString();
    }

    /**
     * Mutable state shared by all steps of one registration, reached through getFormData. Most
     * string fields start as "", which lets submitQr call isEmpty on image; qrName, petTypeId and
     * inputFields start as null.
     */
    public class QrFormData {
        public int accountId;
        /**
         * Selects the branch at every step: type 1 carries TEXT_MSG and the include flags, type 2
         * carries the pet fields and an image.
         */
        public int qrType;
        public int step;
        public int qrMasterId;
        /**
         * Ints copied from INCLUDE_MOBILE_NO and INCLUDE_ADDRESS; onQrChosen resets both to 0 for
         * a new code.
         */
        public int includeMobileNo;
        public int includeAddress;
        public String trackingCode = "";
        public String ackMsg = "";
        public String textMsg = "";
        public String qrImageUrl = "";
        public String image = "";
        /**
         * Local file path handed to the image upload as its source; this class has no setter for
         * it.
         */
        public String imagePath = "";
        public String otherPetType = "";
        public String breed = "";
        public String color = "";
        public String sex = "";
        public String description = "";
        public String eyeColor = "";
        public String petSize = "";
        public String qrName;
        public String petTypeId;
        /**
         * Sent unchanged as INPUT_FIELDS, and set to null for a new code.
         */
        public JSONArray inputFields;

        public void setBreed(String breed) {
            this.breed = breed;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPetSize(String petSize) {
            this.petSize = petSize;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setOtherPetType(String otherPetType) {
            this.otherPetType = otherPetType;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }


        public void setQrName(String qrName) {
            this.qrName = qrName;
        }

        public void setPetTypeId(String petTypeId) {
            this.petTypeId = petTypeId;
        }

        public void setQrMasterId(int qrMasterId) {
            this.qrMasterId = qrMasterId;
        }

        public void setQrImageUrl(String qrImageUrl) {
            this.qrImageUrl = qrImageUrl;
        }

        public void setQrType(int qrType) {
            this.qrType = qrType;
        }

        public void setTextMsg(String textMsg) {
            this.textMsg = textMsg;
        }

        public void setTrackingCode(String trackingCode) {
            this.trackingCode = trackingCode;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public String getAckMsg() {
            return ackMsg;
        }

        public String getEyeColor() {
            return eyeColor;
        }

        public JSONArray getInputFields() {
            return inputFields;
        }

        public int getIncludeAddress() {
            return includeAddress;
        }

        public int getIncludeMobileNo() {
            return includeMobileNo;
        }

        public String getBreed() {
            return breed;
        }

        public String getColor() {
            return color;
        }

        public String getDescription () {
            return description;
        }

        public String getPetSize() {
            return petSize;
        }

        public String getImage() {
            return image;
        }

        public String getImagePath() {
            return imagePath;
        }

        public String getOtherPetType() {
            return otherPetType;
        }

        public String getSex() {
            return sex;
        }

        public String getQrName() {
            return qrName;
        }

        public String getPetTypeId () {
            return petTypeId;
        }

        public int getQrMasterId() {
            return qrMasterId;
        }

        public String getQrImageUrl() {
            return qrImageUrl;
        }

        public int getQrType() {
            return qrType;
        }

        public String getTextMsg() {
            return textMsg;
        }

        public String getTrackingCode() {
            return trackingCode;
        }

        public void setAccountId(int accountId) {
            this.accountId = accountId;
        }

        public void setAckMsg(String ackMsg) {
            this.ackMsg = ackMsg;
        }

        public void setEyeColor(String eyeColor) {
            this.eyeColor = eyeColor;
        }

        public void setInputFields(JSONArray inputFields) {
            this.inputFields = inputFields;
        }

        public void setIncludeAddress(int includeAddress) {
            this.includeAddress = includeAddress;
        }

        public void setIncludeMobileNo(int includeMobileNo) {
            this.includeMobileNo = includeMobileNo;
        }
    }

    /**
     * Runs uploadMultipart off the main thread with the arguments (path, name). The returned body
     * and any error are discarded, so nothing waits on or checks the upload.
     */
    class ImageUploadTask extends AsyncTask<String, String, String> {

        String filePath = "";
        String fileName = "";

        @Override
        protected String doInBackground(String... o) {
            try {
                filePath = o[0];
                fileName = o[1];
                // Starts empty; uploadMultipart adds fname, which then becomes the only text part.
                Map<String, String> params = new HashMap<String, String>();
                uploadMultipart("https://qr-service.example/json/upload_images.php", params, filePath, fileName, "media", "image/jpeg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }

    }

    /**
     * Copies a loaded code into formData. Pet fields are read only for type 2 and blanked for any
     * other type. A missing key throws JSONException, which is logged; fields set before it keep
     * their new values and the later ones, such as PK_QR_MASTER and INPUT_FIELDS, are skipped.
     */
    private void fillFormData(JSONObject data) {
        try {
            formData.setQrType(data.getInt("QR_TYPE"));
            formData.setIncludeMobileNo(data.getInt("INCLUDE_MOBILE_NO"));
            formData.setIncludeAddress(data.getInt("INCLUDE_ADDRESS"));
            formData.setTrackingCode(data.getString("TRACKING_CODE"));

            if (formData.getQrType() == 2) {
                formData.setPetTypeId(data.getString("PK_PET_TYPE"));
                formData.setOtherPetType(data.getString("OTHER_PET_TYPE"));
                formData.setColor(data.getString("COLOR"));

                formData.setImage(data.getString("IMAGE"));
                formData.setSex(data.getString("SEX"));
                formData.setBreed(data.getString("BREED"));
                formData.setPetSize(data.getString("SIZE_OF_PET"));
                formData.setEyeColor(data.getString("COLOR_OF_EYES"));
                formData.setDescription(data.getString("DESCRIPTION"));
            } else {
                formData.setOtherPetType("");
                formData.setColor("");
                formData.setImage("");
                formData.setSex("");
                formData.setBreed("");

                formData.setSex("");
                formData.setBreed("");
                formData.setDescription("");
            }

            formData.setAckMsg(data.getString("ACK_MSG"));
            formData.setTextMsg(data.getString("TEXT_MSG"));
            formData.setQrMasterId(data.getInt("PK_QR_MASTER"));
            formData.setInputFields(data.getJSONArray("INPUT_FIELDS"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    /**
     * texts and loader are created before loadTexts runs, because it calls loader.show and its
     * callback fills texts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        texts = new SparseArray<>();
        View v = inflater.inflate(R.layout.fragment_registration, container, false);
        loader = new LoadingDialog(getContext());
        loadTexts();
        return v;
    }

    /**
     * With the listener cleared, notifyListener does nothing while the fragment is detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * Edits when qrMasterId is positive and creates otherwise; for example, id 17 sends
     * PK_QR_MASTER=17 to the edit endpoint. For type 2 with an image name, the upload task starts
     * before the form request and its outcome is not checked.
     */
    public void submitQr() {
        loader.show();

        // Upload image if needed
        if (getFormData().getQrType() == 2 && !formData.getImage().isEmpty()) {
            ImageUploadTask t = new ImageUploadTask();
            t.execute(formData.getImagePath(), formData.getImage());
        }

        String url;
        Map<String, Object> params = new HashMap<>();

        if (getFormData().getQrMasterId() > 0) {
            params.put("PK_QR_MASTER", getFormData().getQrMasterId());
            url = "https://qr-service.example/json/edit_qr_code.php";
        } else {
            url = "https://qr-service.example/json/create_qr_code.php";
        }

        params.put("PK_ACCOUNT", Prefs.getAccountId(getActivity()));
        params.put("PK_USER", Prefs.getUserId(getActivity()));
        params.put("QR_TYPE", formData.getQrType());

        params.put("TRACKING_CODE", formData.getTrackingCode());
        params.put("PK_PET_TYPE", formData.getPetTypeId());
        params.put("INPUT_FIELDS", formData.getInputFields());

        params.put("ACK_MSG", formData.getAckMsg());

        // Type 1 sends its message settings; every other type sends the pet fields, and empty
        // strings under the type-1 keys.
        if (formData.getQrType() == 1) {
            params.put("TEXT_MSG", formData.getTextMsg());
            params.put("INCLUDE_MOBILE_NO", formData.getIncludeMobileNo());
            params.put("INCLUDE_ADDRESS", formData.getIncludeAddress());
        } else {
            params.put("OTHER_PET_TYPE", formData.getOtherPetType());
            params.put("BREED", formData.getBreed());
            params.put("COLOR", formData.getColor());

            params.put("SEX", formData.getSex());
            params.put("DESCRIPTION", formData.getDescription());
            params.put("COLOR_OF_EYES", formData.getEyeColor());
            params.put("SIZE_OF_PET", formData.getPetSize());
            params.put("IMAGE", formData.getImage());

            params.put("TEXT_MSG", "");
            params.put("INCLUDE_MOBILE_NO", "");
            params.put("INCLUDE_ADDRESS", "");
        }

        // The loader is hidden either way. On success the stored id under user.account.qr.id is
        // replaced and the QR image URL is kept for the completion step. On failure a toast is
        // shown and the current step stays on screen.
        new ApiTask(params, new ApiCallback() {
            @Override
            public void onResult(Boolean status, JSONObject response) {
                loader.hide();
                if (status) {
                    try {
                        String r = response.getString("response");
                        JSONObject json = new JSONObject(r);
                        Prefs.putInt(getContext(), "user.account.qr.id", json.getInt("PK_QR_MASTER"));
                        getFormData().setQrImageUrl(json.getString("QR_IMAGE_URL"));
                        showImageStep();
                    } catch (JSONException e) {
                        throw sneakyThrow(e);
                    }
                } else {
                    Toast.makeText(getContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG).show();
                }
            }
        }).execute(url);
    }

    /**
     * Creates the form on first use, so callers that go through this method never get null. Code
     * that reads formData directly depends on this having run first, which loadTexts does for
     * logged-in users.
     */
    public QrFormData getFormData() {
        if (formData == null)
            formData = new QrFormData();
        return formData;
    }

    /**
     * Like every step method here, it replaces the child in reg_container and adds to the back
     * stack, so back returns to the previous step.
     */
    public void showQrList() {
        QrListFragment f = QrListFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, f).addToBackStack(null).commit();
    }

    /**
     * Fetches one code by account and id, fills formData and shows the summary. On failure only
     * the loader is hidden.
     */
    public void loadQr(String id) {
        loader.show();
        String url = "https://qr-service.example/json/get_qr_code.php?PK_ACCOUNT=" + Prefs.getAccountId(getContext()) + "&PK_QR_MASTER=" + id;
        new ApiTask(null, new ApiCallback() {
            @Override
            public void onResult(Boolean status, JSONObject response) {
                loader.hide();
                if (status.equals(Boolean.TRUE)) {
                    String r = null;
                    try {
                        r = response.getString("response");

                        JSONObject json = new JSONObject(r);
                        fillFormData(json);
                        showSummary();

                    } catch (JSONException e) {
                        throw sneakyThrow(e);
                    }
                }
            }
        }).execute(url);
    }

    /**
     * "0", the list's Add New id in any letter case, clears the identity and message fields and
     * sets qrMasterId to 0 so that submitQr later creates a code. qrType keeps the value the list
     * stored. Any other id is fetched from the server.
     */
    public void onQrChosen(String qrMasterId) {
        if ("0".equalsIgnoreCase(qrMasterId)) {
            formData.setTrackingCode(null);
            formData.setQrName(null);
            formData.setInputFields(null);

            formData.setIncludeMobileNo(0);
            formData.setIncludeAddress(0);

            formData.setAckMsg("");
            formData.setTextMsg("");

            formData.setQrMasterId(0);

            showSummary();
        } else {
            loadQr(qrMasterId);
        }
    }

    /**
     * Each array entry maps ID to TEXT, and a repeated ID keeps the last TEXT. If the request
     * fails the loader is hidden and no step is shown.
     */
    public void loadTexts() {
        loader.show();
        new ApiTask(null, new ApiCallback() {
            @Override
            public void onResult(Boolean status, JSONObject response) {
                loader.hide();
                if (status.equals(Boolean.TRUE)) {
                    String r = null;
                    try {
                        r = response.getString("response");
                        JSONArray jsonArray = new JSONArray(r);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = (JSONObject) jsonArray.get(i);
                            texts.put(json.getInt("ID"), json.getString("TEXT"));
                        }

                        Log.d("MESSAGE", texts.toString());
                        if (Prefs.isLoggedIn(getContext())) {
                            getFormData().setAccountId(Prefs.getAccountId(getContext()));
                            showQrList();
                        } else
                            showLoginStep();
                    } catch (JSONException e) {
                        throw sneakyThrow(e);
                    }
                }
            }
        }).execute("https://qr-service.example/json/get_text.php");
    }

    /**
     * Builds a multipart/form-data body by hand: one file part named paramName streamed from
     * filePath, then one text part per params entry, then the closing boundary. It returns the
     * response body on HTTP 200. Any other status, or any exception, is logged and "" is returned.
     */
    public String uploadMultipart(String requestURL, Map<String, String> params, String filePath, String fileName, String paramName, String fileContentType) {
        // Parts are separated by "--" + boundary, and the body ends with "--" + boundary + "--";
        // the boundary must not appear inside the file bytes or the values.
        String boundary = "*****" + Long.toString(System.currentTimeMillis()) + "*****";
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        int bytesRead, bytesAvailable, bufferSize;
        byte[] buffer;
        int maxBufferSize = 1 * 1024 * 1024;
        String response = "";
        try {
            File file = new File(filePath);
            FileInputStream fileInputStream = new FileInputStream(filePath);

            URL url = new URL(ApiTask.resolve(requestURL));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("User-Agent", "Android Multipart HTTP Client 1.0");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream outputStream = new DataOutputStream(conn.getOutputStream());

            outputStream.writeBytes(twoHyphens + boundary + lineEnd);
            String connstr = "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + lineEnd;
            // Adding fname here puts the file name into the text parts written after the file.
            params.put("fname", fileName);

            outputStream.writeBytes(connstr);
            outputStream.writeBytes("Content-Type: " + fileContentType + lineEnd);
            outputStream.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);

            outputStream.writeBytes(lineEnd);

            // Chunk sizes come from available(), capped at 1 MiB: a 300 KB file is read in one 300
            // KB chunk. The loop ends when read returns 0 or -1.
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            buffer = new byte[bufferSize];

            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            outputStream.writeBytes(lineEnd);
            // Upload POST Data
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = params.get(key);

                outputStream.writeBytes(twoHyphens + boundary + lineEnd);
                outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                outputStream.writeBytes("Content-Type: text/plain" + lineEnd);
                outputStream.writeBytes(lineEnd);
                outputStream.writeBytes(value);
                outputStream.writeBytes(lineEnd);
            }
            outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

            // Any status other than 200 goes to the catch below, so the caller gets an empty
            // string.
            if (200 != conn.getResponseCode()) {
                throw new Exception("Failed to upload code:" + conn.getResponseCode() + " " + conn.getResponseMessage());
            }

            InputStream responseStream = conn.getInputStream();

            response = readStream(responseStream);

            fileInputStream.close();
            responseStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * The actions sent are "TRACKER" and "TRACKER_LOGIN", from openTracker and openTrackerLogin.
     */
    public void notifyListener(String action) {
        if (listener != null) {
            listener.onStepChanged(action);
        }
    }

    public interface RegistrationListener {
        void onStepChanged(String action);
    }

    /**
     * Navigation functions
     */

    public void showNextStep(int qrType) {
        // Stores the chosen type, then opens the account step titled with text 3.
        getFormData().setQrType(qrType);
        AccountFragment f = AccountFragment.newInstance(qrType, texts.get(3));
        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, f).addToBackStack(null).commit();
    }

    /**
     * Type 1 uses texts 4 and 5 as title and description. Other types use text 10 and a null
     * description.
     */
    public void showSummary() {
        String title = "";
        String desc = null;
        if (getFormData().getQrType() == 1) {
            title = texts.get(4);
            desc = texts.get(5);
        } else {
            title = texts.get(10);
        }
        CodeCreationFragment f = CodeCreationFragment.newInstance(title, desc);
        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, f).addToBackStack(null).commit();
    }

    /**
     * Type 2 skips the message-preference step and submits at once. Type 1 gets text 7 as its
     * title and any other type an empty title.
     */
    public void showAccountStep() {
        MessagePreferenceFragment f;
        if (getFormData().getQrType() == 2) {
            // pet type: submit right away
            submitQr();
            return;
        } else {
            Log.d("ACCTYPE", "Not sure what it is");
        }

        f = MessagePreferenceFragment.newInstance(getFormData().getQrType() == 1 ? texts.get(7) : "");
        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, f).addToBackStack(null).commit();
    }

    /**
     * The completion title is text 8 for type 1 and text 13 for any other type.
     */
    public void showImageStep() {
        int qrType = getFormData().getQrType();
        String title = "";
        if (qrType == 1) {
            title = texts.get(8);
        } else {
            title = texts.get(13);
        }
        RegistrationCompleteFragment f = RegistrationCompleteFragment.newInstance(title);
        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, f).addToBackStack(null).commit();
    }

    public void openTracker() {
        notifyListener("TRACKER");
    }

    public void openTrackerLogin() {
        notifyListener("TRACKER_LOGIN");
    }

    /**
     * Type 2 goes on to showAccountStep, which submits, so PetStepFragment opens only for other
     * types: with text 6 for type 1 and text 11 otherwise.
     */
    public void showPetStep() {
        if (getFormData().getQrType() == 2) {
            showAccountStep();
            return;
        }
        PetStepFragment f = PetStepFragment.newInstance(getFormData().getQrType() == 1 ? texts.get(6) : texts.get(11));
        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, f).addToBackStack(null).commit();
    }

    /**
     * The first sign-up step, the choice of code type, with text 2. Created once and reused.
     */
    public void showCodeTypeStep() {
        if (codeTypeFragment == null)
            codeTypeFragment = CodeTypeFragment.newInstance(texts.get(2));
        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, codeTypeFragment).addToBackStack(null).commit();
    }

    /**
     * Unlike the other steps, login gets an empty title rather than a server text.
     */
    public void showLoginStep() {
        if (loginFragment == null)
            loginFragment = LoginFragment.newInstance("");
        getChildFragmentManager().beginTransaction().replace(R.id.reg_container, loginFragment).addToBackStack(null).commit();
    }

    /**
     * Attaching to a host that does not implement RegistrationListener throws at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegistrationListener) {
            listener = (RegistrationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
