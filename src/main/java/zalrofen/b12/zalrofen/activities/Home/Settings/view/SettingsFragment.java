/*
 * Fragment view for the settings screen. onCreateView inflates the layout, and onViewCreated
 * injects the presenter through the App component, binds itself and asks for data. A connectivity
 * broadcast receiver, registered in onStart and unregistered in onStop, enables the logout button
 * only while a network is connected or connecting. Both confirmed logout and session expiry go
 * through presenter.clearUser, which ends in reLogin, where stored auth state is reduced and the
 * app restarts at the welcome screen. Add-child results come back in onActivityResult as a JSON
 * profile and are passed to presenter.addChild.
 */
package zalrofen.b12.zalrofen.activities.Home.Settings.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.activities.Home.MainActivity;
import zalrofen.b12.zalrofen.activities.Home.Settings.SettingsInterface;
import zalrofen.b12.zalrofen.activities.Login.appauth.AuthStateManager;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.objects.local.ProfileObject;
import zalrofen.b12.zalrofen.main.root.App;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import net.openid.appauth.AuthState;

public class SettingsFragment extends Fragment implements SettingsInterface.View {

    /**
     * Holds the date picked in the date dialog; the listener sets its fields one at a time.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private Date birthDate;
    private boolean genderIsUserAction = false;
    private boolean nationalityIsUserAction = false;

    @Inject SettingsInterface.Presenter presenter;
    /**
     * Calendar.MONTH is zero-based, as is monthOfYear, so the value is stored as given; picking
     * March passes 2.
     */
    DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateDateOfBirth();

        // Save this change in the presenter
        presenter.setDateOfBirth(birthDate);
    };

    View loadingView;
    Button logoutButton;
    Button aboutbutton;

    private BroadcastReceiver internetReceiver;
    /**
     * Starts true; the button state is only changed once a connectivity broadcast triggers
     * checkInternetConnection.
     */
    private boolean isConnected = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        initViews(v);
        // Only creates the receiver; registration waits for onStart.
        initInternetReceiver();

        return v;
    }

    private void initViews(View v) {
        loadingView = v.findViewById(R.id.loadingView);
        aboutbutton = v.findViewById(R.id.aboutButton);
        aboutbutton.setOnClickListener(v1 -> {
            aboutButtonPressed();
        });

        logoutButton = v.findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(v1 -> logoutButtonPressed());
    }

    private void initInternetReceiver() {
        internetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast can arrive while the fragment is detached, and
                // checkInternetConnection dereferences the activity, hence the guard.
                if (getActivity() != null) {
                    checkInternetConnection();
                }
            }
        };
    }

    private boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        // Connecting counts as connected, so logout is enabled while a connection is still being
        // set up.
        isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            logoutButton.setEnabled(true);
            logoutButton.setBackgroundResource(R.drawable.primary_rounded_button);
        } else {
            logoutButton.setEnabled(false);
            logoutButton.setBackgroundResource(R.drawable.gray_rounded_button);
        }
        return isConnected;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Registration here must stay paired with the unregister in onStop; Android throws
            // IllegalArgumentException when an unregistered receiver is unregistered.
            getActivity().registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onStop() {
        if (getActivity() != null && internetReceiver != null) {
            getActivity().unregisterReceiver(internetReceiver);
        }
        super.onStop();
    }

    private void logoutButtonPressed(){
        showLogoutAlert();
    }

    private void showLogoutAlert(){
        // Confirming starts the logout chain in the presenter; the negative button only dismisses
        // the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_alert)

                // YES, START LOGOUT
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> presenter.clearUser())
                // NO, DON'T LOGOUT
                .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                })
                .show();
    }

    private void aboutButtonPressed(){
        Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
        startActivity(aboutIntent);
    }





    /**
     * Request codes for the two add-child flows; onActivityResult compares the result's
     * requestCode against them.
     */
    private static final int ADD_CHILD_WITH_CODE_RESULT = 123;
    private static final int ADD_CHILD_WITHOUT_CODE_RESULT = 456;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored. Gson returns null for a null "profile" extra, which the
        // null checks below skip, while malformed JSON throws.
        if (resultCode == Activity.RESULT_OK) {
            // The with-code flow passes true, so a successful add restarts the home screen.
            if (requestCode == ADD_CHILD_WITH_CODE_RESULT) {
                String profileString = data.getStringExtra("profile");
                Gson gson = new Gson();
                ProfileObject profileObject = gson.fromJson(profileString, ProfileObject.class);
                if (profileObject != null) {
                    presenter.addChild(profileObject, true);
                }
            } else if (requestCode ==  ADD_CHILD_WITHOUT_CODE_RESULT) {
                String profileString = data.getStringExtra("profile");
                Gson gson = new Gson();
                ProfileObject profileObject = gson.fromJson(profileString, ProfileObject.class);
                if (profileObject != null) {
                    presenter.addChild(profileObject, false);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Inject presenter
        ((App) getActivity().getApplication()).getComponent().inject(this);

        // The presenter is null until the injection above, so these calls must come after it;
        // loadingView already exists because onCreateView has run.
        presenter.setView(this);
        presenter.getData();
    }

    @Override
    public void setUserNumber(String phoneNumber) {

    }

    @Override
    public void setFirstName(String firstName) {

    }

    @Override
    public void setMiddleName(String middleName) {

    }

    @Override
    public void setLastName(String lastName) {

    }

    @Override
    public void setNationality(String nationality){

    }

    @Override
    public void disableEmail() {

    }

    @Override
    public void setEmail(String email) {

    }

    @Override
    public void setGender(boolean gender) {

    }

    @Override
    public void setDateOfBirth(Date dateOfBirth) {

    }

    @Override
    public void showNextView(boolean authCodesOn) {

    }

    @Override
    public void setListeners() {
    }

    @Override
    public void showAlert(int id) {
        // Takes a string resource id, such as database_error or network_error from the presenter.
        Toast.makeText(getActivity(), getString(id), Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgressBar() {
        // Relies on initViews having set loadingView, so it must not be called before
        // onCreateView.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the presenter's pending subscriptions so none of their callbacks run after the
        // fragment is destroyed.
        presenter.onDestroy();
    }

    @Override
    public void setGenderIsUserAction() {
    genderIsUserAction =true;

    }
    @Override
    public void setNationalityIsUserAction(){
        nationalityIsUserAction=true;
    }

    @Override
    public void showSessionExpiredAlert() {
        // Not cancelable, so the only way out is OK, which logs the user out through clearUser.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.session_expired_title)
                .setMessage(R.string.session_expired_message)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> presenter.clearUser())
                .setCancelable(false)
                .show();
    }

    @Override
    public void reLogin() {
        // Builds a new AuthState that keeps only the service configuration and last registration
        // response, dropping everything else; with no configuration the stored state is left
        // unchanged.
        AuthStateManager authStateManager = AuthStateManager.getInstance(getActivity());
        AuthState authState = authStateManager.getCurrent();
        AuthState clearedState;
        if (authState.getAuthorizationServiceConfiguration() != null) {
            clearedState = new AuthState(authState.getAuthorizationServiceConfiguration());
            if (authState.getLastRegistrationResponse() != null) {
                clearedState.update(authState.getLastRegistrationResponse());
            }
            authStateManager.replace(clearedState);
        }

        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        startActivity(intent);
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, so back does not return to the settings screen.
        getActivity().finishAffinity();
    }

    @Override
    public void reset() {
        // Finish the activity and start home activity again
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // Restarting MainActivity and finishing the rest of the task leaves only a fresh home
        // screen.
        startActivity(intent);
        getActivity().finishAffinity();
    }

    private void updateDateOfBirth(){

    }
}
