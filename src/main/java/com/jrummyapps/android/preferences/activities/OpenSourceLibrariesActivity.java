/*
 * Shows a list of open-source libraries, each row with an attribution, license and website
 * buttons, and an avatar. Entries come from a JSON array in a raw resource chosen by the
 * EXTRA_RAW_ID extra. They are parsed into OpenSourceLibrary objects, sorted by project name and
 * held in the shared libraries list that LibrariesAdapter reads. The list is parcelled on state
 * save and restored in onCreate, so the resource is parsed only when nothing was restored. A row
 * whose entry has no avatar URL but points at a GitHub project looks up the owner's profile in the
 * background and loads the avatar when it returns, provided the row still shows that library.
 */
package com.jrummyapps.android.preferences.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.android.radiant.activity.RadiantAppCompatActivity;
import com.jrummyapps.android.template.R;
import com.jrummyapps.android.util.Intents;
import com.jrummyapps.android.util.Jot;
import com.jrummyapps.android.util.OkHttp;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSourceLibrariesActivity extends RadiantAppCompatActivity {

    /**
     * Intent extra holding the raw resource id of the JSON list; when it is absent,
     * R.raw.open_source_libraries is used.
     */
    public static final String EXTRA_RAW_ID = "id";
    private static final String GITHUB_ACCESS_TOKEN = "YOUR_GITHUB_ACCESS_TOKEN";

    /**
     * Shared by onCreate, onSaveInstanceState and the adapter; it is filled in onCreate and only
     * read after that.
     */
    final ArrayList<OpenSourceLibrary> libraries = new ArrayList<>();

    /**
     * One list entry parsed from a JSON object; avatarUrl is the only non-final field, because a
     * GitHub profile lookup may fill it in after the row is first shown.
     */
    private static class OpenSourceLibrary implements Parcelable {

        final String projectName;
        final String projectUrl;
        final String licenseUrl;
        final String authors;
        final String license;
        final int year;

        String avatarUrl;


        /**
         * The license_url, project, license, authors and url keys are required and throw
         * JSONException if missing; year defaults to 0 and avatar to an empty string.
         */
        private OpenSourceLibrary(JSONObject jsonObject) throws JSONException {
            licenseUrl = jsonObject.getString("license_url");
            projectName = jsonObject.getString("project");
            license = jsonObject.getString("license");
            authors = jsonObject.getString("authors");
            projectUrl = jsonObject.getString("url");
            year = jsonObject.optInt("year", 0);
            avatarUrl = jsonObject.optString("avatar");
        }

        String getAttribution(Context context) {
            StringBuilder builder = new StringBuilder(context.getString(R.string.copyright));
            builder.append(" © ");
            if (year > 0) {
                builder.append(year).append(' ');
            }
            return builder.append(authors)
                    .append('\n')
                    .append(license)
                    .toString();
        }

        /**
         * Reads the whole raw resource into memory in 4 KB chunks, parses it as a JSON array and
         * turns each element into an entry. Any read or parse failure is rethrown as a
         * RuntimeException, so a malformed resource stops the activity instead of showing a
         * partial list.
         */
        static List<OpenSourceLibrary> loadLibraries(Context context, int resId) {
            List<OpenSourceLibrary> openSourceLibraries = new ArrayList<>();
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                InputStream inputStream = context.getResources().openRawResource(resId);
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                outputStream.close();
                JSONArray jsonArray = new JSONArray(outputStream.toString());
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    openSourceLibraries.add(new OpenSourceLibrary(jsonArray.getJSONObject(i)));
                }
            } catch (IOException | JSONException e) {
                throw new RuntimeException(e);
            }
            // The sort ignores case, so "okhttp" still sorts before "Picasso".
            Collections.sort(openSourceLibraries, new Comparator<OpenSourceLibrary>() {
                @Override
                public int compare(OpenSourceLibrary lhs, OpenSourceLibrary rhs) {
                    return lhs.projectName.compareToIgnoreCase(rhs.projectName);
                }
            });
            return openSourceLibraries;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor, field for
            // field.
            dest.writeString(this.projectName);
            dest.writeString(this.projectUrl);
            dest.writeString(this.licenseUrl);
            dest.writeString(this.authors);
            dest.writeString(this.license);
            dest.writeInt(this.year);
        }

        OpenSourceLibrary(Parcel in) {
            this.projectName = in.readString();
            this.projectUrl = in.readString();
            this.licenseUrl = in.readString();
            this.authors = in.readString();
            this.license = in.readString();
            this.year = in.readInt();
        }

        public static final Creator<OpenSourceLibrary> CREATOR = new Creator<OpenSourceLibrary>() {
            public OpenSourceLibrary createFromParcel(Parcel source) {
                return new OpenSourceLibrary(source);
            }

            public OpenSourceLibrary[] newArray(int size) {
                return new OpenSourceLibrary[size];
            }
        };
    }

    /**
     * Adapter over the activity's libraries list, reusing recycled rows; each bind resets every
     * view and listener in the row.
     */
    private final class LibrariesAdapter extends BaseAdapter {

        private final LayoutInflater layoutInflater = LayoutInflater.from(OpenSourceLibrariesActivity.this);

        @Override
        public OpenSourceLibrary getItem(int position) {
            return libraries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflate only when the list has no recycled row to reuse.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_item_open_source_license, parent, false);
            }

            TextView title = view.findViewById(R.id.title);
            TextView attribution = view.findViewById(R.id.license_info);
            ImageView avatar = view.findViewById(R.id.avatar);
            TextView licenseButton = view.findViewById(R.id.btn1);
            TextView websiteButton = view.findViewById(R.id.btn2);

            OpenSourceLibrary item = getItem(position);

            title.setText(item.projectName);
            attribution.setText(item.getAttribution(getApplicationContext()));
            // Listeners are replaced on every bind, so a recycled row never opens the URLs of the
            // library it showed before.
            licenseButton.setOnClickListener(new ButtonClickListener(item.licenseUrl));
            websiteButton.setOnClickListener(new ButtonClickListener(item.projectUrl));

            setAvatarClickListener(item, avatar);
            loadAvatar(item, avatar);
            return view;
        }

        private void loadAvatar(final OpenSourceLibrary library, final ImageView avatar) {
            // The tag tells a profile lookup whether the row still shows its library when it
            // returns.
            avatar.setTag(library);
            // With no known avatar, the image is cleared first so a recycled row does not keep the
            // previous library's picture while the lookup runs.
            if (TextUtils.isEmpty(library.avatarUrl)) {
                avatar.setImageDrawable(null);

                if (library.projectUrl.startsWith("https://github.com/")) {
                    try {
                        String githubUser = Uri.parse(library.projectUrl).getPathSegments().get(0);
                        final String profileUrl = "https://api.github.com/users/" + githubUser + "?access_token=" + GITHUB_ACCESS_TOKEN;
                        Request request = new Request.Builder().url(profileUrl).build();
                        OkHttp.enqueue(request, 2, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Jot.d(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Runs on the network callback thread; any failure while reading
                                // or parsing the response is dropped and the avatar stays empty.
                                try {
                                    JSONObject json = new JSONObject(response.body().string());
                                    int avatarSize = avatar.getContext().getResources().getDimensionPixelSize(R.dimen.github_avatar);
                                    // The pixel size from the github_avatar dimension is added as
                                    // an s parameter. Storing the result on the library lets later
                                    // binds of this entry skip the lookup and load the image
                                    // directly.
                                    library.avatarUrl = json.getString("avatar_url") + "&s=" + avatarSize;
                                    System.out.println(library.avatarUrl);
                                    // Views may only be touched on the main thread, so the image
                                    // load is posted there.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Identity check against the tag set in loadAvatar: if
                                            // the row was recycled for another library in the
                                            // meantime, this result is discarded.
                                            if (avatar.getTag() == library) {
                                                Picasso.get()
                                                        .load(library.avatarUrl)
                                                        .into(avatar);
                                            }
                                        }
                                    });
                                } catch (Exception e) { /*ignore*/ }
                            }
                        });
                    } catch (Exception e) { /*ignore*/ }
                }

            } else {
                Picasso.get().load(library.avatarUrl).into(avatar);
            }
        }

        @Override
        public int getCount() {
            return libraries.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Returning false for every position disables row selection, leaving the buttons and
            // the avatar as the only tap targets.
            return false;
        }
    }

    final static Pattern GITHUB_PROFILE_PATTERN = Pattern.compile("^(http[s]?://github\\.com/[\\w-]+)/[\\w-]+$");
    final static Pattern GITHUB_PAGES_PATTERN = Pattern.compile("^http[s]?://([\\w-]+).github.io/.*$");

    /**
     * Makes the avatar open the owner's GitHub profile when the project URL fits one of the two
     * patterns. Otherwise the avatar is made unclickable, which keeps a listener left from a
     * recycled row's earlier binding from firing.
     */
    private void setAvatarClickListener(final OpenSourceLibrary library, ImageView avatar) {
        Matcher profileMatcher = GITHUB_PROFILE_PATTERN.matcher(library.projectUrl);
        Matcher pagesMatcher = GITHUB_PAGES_PATTERN.matcher(library.projectUrl);

        final String url;
        if (profileMatcher.matches()) {
            url = profileMatcher.group(1);
        } else if (pagesMatcher.matches()) {
            url = "https://github.com/" + pagesMatcher.group(1);
        } else {
            avatar.setClickable(false);
            return;
        }

        avatar.setClickable(true);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no app can open the URL, the ActivityNotFoundException is swallowed and
                    // the tap does nothing.
                    startActivity(Intents.newOpenWebBrowserIntent(url));
                } catch (ActivityNotFoundException e) { /*ignore*/ }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the list saved by onSaveInstanceState; a missing key or a null list leaves it
        // empty, so it is parsed again below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("libraries")) {
                ArrayList<OpenSourceLibrary> libraries = savedInstanceState.getParcelableArrayList("libraries");
                if (libraries != null) {
                    this.libraries.addAll(libraries);
                }
            }
        }
        setContentView(R.layout.activity_open_source_libraries);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The resource is parsed only when restoration gave nothing, so a rotation skips reading
        // and sorting the JSON again.
        int id = getIntent().getIntExtra(EXTRA_RAW_ID, R.raw.open_source_libraries);
        if (libraries.isEmpty()) {
            libraries.addAll(OpenSourceLibrary.loadLibraries(this, id));
        }

        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(new LibrariesAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the parsed list so onCreate can restore it without parsing again.
        outState.putParcelableArrayList("libraries", libraries);
    }

    @Override
    public int getThemeResId() {
        return getRadiant().getActionBarTheme();
    }

    /**
     * Opens its URL with whatever app handles ACTION_VIEW; if no app does, the click is ignored.
     */
    private final class ButtonClickListener implements View.OnClickListener {

        private final String url;

        ButtonClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) { /*ignore*/ }
        }
    }

}
