/*
 * Reacts to Firebase token refreshes by registering the new token as an Amazon SNS platform
 * endpoint and saving the endpoint ARN in preferences. When a user id is already stored, the ARN
 * is also sent to the server through EnvironmentApi. The SNS application ARN, the custom data and
 * the credentials come from string resources, and the region is fixed.
 */
package net.jalnedor.www.gameband.service;

import android.text.TextUtils;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.EnvironmentApi;
import net.jalnedor.www.gameband.util.LogUtils;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.android.schedulers.AndroidSchedulers;

public class GCMTokenRefreshService extends FirebaseInstanceIdService {

    private static final String TAG = GCMTokenRefreshService.class.getSimpleName();
    /**
     * API instance obtained once per service object and used only to report the endpoint.
     */
    private final EnvironmentApi mEnvironmentApi = EnvironmentApi.getInstance();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token from getToken can be null right after a refresh; the service is called again
        // once it is available.
        if (refreshedToken == null) return;
        sendRegistrationToServer(refreshedToken);
    }

    // Registers the token as an SNS platform endpoint and stores its ARN
    private void sendRegistrationToServer(String token) {
        CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
        platformEndpointRequest.setCustomUserData(getString(R.string.aws_customPushData));
        platformEndpointRequest.setToken(token);
        platformEndpointRequest.setPlatformApplicationArn(getString(R.string.aws_arn));

        AWSCredentials awsCredentials = new BasicAWSCredentials(getString(R.string.aws_access_key), getString(R.string.aws_secret_key));
        AmazonSNSClient pushClient = new AmazonSNSClient(awsCredentials);
        pushClient.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));

        // Blocking SNS call on the calling thread. If it throws, the exception propagates and the
        // ARN is neither saved nor reported.
        CreatePlatformEndpointResult result = pushClient.createPlatformEndpoint(platformEndpointRequest);
        String endPoint = result.getEndpointArn();

        // Saved whether or not a user is signed in, so the ARN is in preferences even when no user
        // id is stored yet.
        PrefUtils.putString(getBaseContext(), PrefConstant.SP_KEY_ENDPOINT_ARN, endPoint);

        String userId = PrefUtils.getString(this, PrefConstant.SP_KEY_USER_ID, null);

        // A null or empty user id skips the server call, since TextUtils.isEmpty covers both
        // cases.
        if (!TextUtils.isEmpty(userId)) {
            registerEndPoint(userId, endPoint);
        }
    }

    private void registerEndPoint(String userId, String endPoint) {
        // Only the result callbacks move to the main thread. Both outcomes are just logged, and a
        // failure is not retried.
        mEnvironmentApi.addEndpoint(userId, endPoint)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> LogUtils.i(TAG, "onSuccess register endPoint."),
                        throwable -> LogUtils.i(TAG, "onFailure register endPoint.")
                );
    }
}
