/*
 * Declares the backend's HTTP endpoints as a Retrofit interface whose calls return RxJava types:
 * Single where a parsed body is expected and Completable where only success or failure matters.
 * The first group serves onboarding and sign-in, posting phone number, one-time code and device
 * identifiers as form fields without an Authorization header. The /Token call exchanges a username
 * and password for a TokenObject. The later operations take the token as an Authorization header
 * string that the caller passes already formatted, for example through
 * ApiHelper.getAuthorizationHeader.
 */
package zalrofen.b12.zalrofen.main.repository.api;

import zalrofen.b12.zalrofen.main.objects.api.CreateGuardianRequestObject;
import zalrofen.b12.zalrofen.main.objects.api.CreateGuardianResponseObject;
import zalrofen.b12.zalrofen.main.objects.api.FeedbackRequestObject;
import zalrofen.b12.zalrofen.main.objects.api.LoginResponseObject;
import zalrofen.b12.zalrofen.main.objects.api.MarkDeliveredObject;
import zalrofen.b12.zalrofen.main.objects.api.MarkReadObject;
import zalrofen.b12.zalrofen.main.objects.api.OnboardingConfigObject;
import zalrofen.b12.zalrofen.main.objects.api.RequestVerificationResponseObject;
import zalrofen.b12.zalrofen.main.objects.api.TokenObject;
import zalrofen.b12.zalrofen.main.objects.api.VerifyChildCodeObject;
import zalrofen.b12.zalrofen.main.objects.api.VerifyNewUserResponseObject;
import zalrofen.b12.zalrofen.main.objects.api.VerifyResponseObject;
import zalrofen.b12.zalrofen.main.objects.local.CreateTaskConfigurations;
import zalrofen.b12.zalrofen.main.objects.local.MessageCountObject;
import zalrofen.b12.zalrofen.main.objects.local.OrganizationObject;
import zalrofen.b12.zalrofen.main.objects.local.RequestMessageCountObject;
import zalrofen.b12.zalrofen.main.objects.local.TaskObject;
import zalrofen.b12.zalrofen.main.objects.local.TripObject;
import zalrofen.b12.zalrofen.main.objects.local.UserConfigurations;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path begins with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path segment the base URL carries.
 */
public interface ApiService {

    // app entry points
    @GET("/api/Onboarding/GetOnboardingConfigurations")
    Single<OnboardingConfigObject> getConfig();

    /**
     * Sends the request object as the request body, serialized by Retrofit's configured converter,
     * rather than as form fields like the OTP calls below.
     */
    @POST("/api/Onboarding/GuardianOnboardingCreate")
    Single<CreateGuardianResponseObject> createGuardian(@Body CreateGuardianRequestObject body);


    @FormUrlEncoded
    @POST("/api/Onboarding/GenerateOnboardingOTP")
    Single<RequestVerificationResponseObject> requestVerificationCode(
            @Field("MSISDN") String msisdn,
            @Field("DeviceId") String deviceId
    );


    /**
     * Takes the same five fields as verifyOldLogin but posts to the onboarding path and parses a
     * different response type.
     */
    @FormUrlEncoded
    @POST("/api/Onboarding/VerifyOnboardingOTP")
    Single<VerifyNewUserResponseObject> verifyNewLogin(
            @Field("MSISDN") String msisdn,
            @Field("Code") String code,
            @Field("DeviceId") String deviceId,
            @Field("PushToken") String pushToken,
            @Field("DeviceHandle") String deviceHandle
    );

    @FormUrlEncoded
    @POST("/api/Profiles/VerifyLoginOTP")
    Single<VerifyResponseObject> verifyOldLogin(
            @Field("MSISDN") String msisdn,
            @Field("Code") String code,
            @Field("DeviceId") String deviceId,
            @Field("PushToken") String pushToken,
            @Field("DeviceHandle") String deviceHandle
    );

    /**
     * Takes the same two fields as requestVerificationCode but targets the profile login path and
     * returns a LoginResponseObject.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/LoginUsingOTP")
    Single<LoginResponseObject> login(
            @Field("MSISDN") String msisdn,
            @Field("DeviceId") String deviceId
    );


    /**
     * The form keys here are lowercase, unlike the other calls; ApiHelper.getTokenGrantType
     * supplies the value password for grantType.
     */
    @FormUrlEncoded
    @POST("/Token")
    Single<TokenObject> getToken(
            @Field("username") String username,
            @Field("password") String password,
            @Field("grant_type") String grantType
    );

    @FormUrlEncoded
    @POST("/api/Onboarding/OnboardingCodeValidation")
    Single<VerifyChildCodeObject> verifyChildCode(
            @Field("Code") String code,
            @Field("MSISDN") String msisdn,
            @Field("DeviceId") String deviceId
    );

    /**
     * A Completable carries no body: the Retrofit RxJava adapter completes on a 2xx status and
     * signals an HttpException otherwise, so the caller learns the result only from which of the
     * two occurs.
     */
    @FormUrlEncoded
    @POST("/api/Identity/CheckIfEmailExists")
    Completable checkIfEmailExists(
            @Field("Email") String email
    );

    /**
     * Combines an Authorization header with a body, reusing the request type that createGuardian
     * sends.
     */
    @POST("/api/Onboarding/StudentOnboardingToGuardian")
    Completable addChildWithCode(
            @Header("Authorization") String token,
            @Body CreateGuardianRequestObject body
    );


    //app operations
    @FormUrlEncoded
    @POST("/api/Identity/UpdateUserDeviceModel")
    Completable logUserInfo(
            @Header("Authorization") String token,
            @Field("DeviceId") String deviceId,
            @Field("DeviceHandle") String deviceHandle,
            @Field("PushToken") String pushToken,
            @Field("AppVersion") String appVersion,
            @Field("OsType") String osType,
            @Field("OsVersion") String osVersion,
            @Field("ModelName") String modelName,
            @Field("ModelNumber") String modelNumber,
            @Field("IsNotificationEnabled") boolean isNotificationEnabled,
            @Field("IsLocationEnabled") boolean isLocationEnabled,
            @Field("IsGPSEnabled") boolean isGPSEnabled,
            @Field("AppLanguage") String appLanguage
    );

    /**
     * Returns the organization's messages parsed as a list of TaskObject; LastUpdate is passed
     * through as whatever string the caller supplies.
     */
    @FormUrlEncoded
    @POST("/api/Messages/GetOrganizationMessages")
    Single<List<TaskObject>> getAllTasks(
            @Header("Authorization") String token,
            @Field("DeviceId") String deviceId,
            @Field("LastUpdate") String lastUpdate
    );

    /**
     * Subscribe and unsubscribe differ only in path; both send the device handle together with the
     * Authorization header.
     */
    @FormUrlEncoded
    @POST("/api/Identity/SubscribePushNotification")
    Completable subscribeToPushNotifications(
            @Header("Authorization") String token,
            @Field("DeviceHandle") String deviceHandle
    );

    @FormUrlEncoded
    @POST("/api/Identity/UnSubscribePushNotification")
    Completable unsubscribeToPushNotifications(
            @Header("Authorization") String token,
            @Field("DeviceHandle") String deviceHandle
    );

    /**
     * The header parameter is named header but fills the same Authorization header as elsewhere;
     * Gender is a boolean that Retrofit writes into the form as true or false.
     */
    @FormUrlEncoded
    @POST("/api/Profiles/UpdateProfileDetails")
    Completable saveMyProfile(
            @Header("Authorization") String header,
            @Field("UUID") String uuid,
            @Field("FirstName") String firstName,
            @Field("SecondName") String secondName,
            @Field("FamilyName") String familyName,
            @Field("Email") String email,
            @Field("Gender") boolean gender,
            @Field("DateOfBirth") String dateOfBirth,
            @Field("Nationality") String nationalities
    );

    /**
     * Posts a TaskObject as the request body to the Messages path.
     */
    @POST("/api/Messages/CreateMessage")
    Completable createTask(
            @Header("Authorization") String token,
            @Body TaskObject taskObject
    );

    @GET("/api/Messages/GetMessageConfiguration")
    Single<CreateTaskConfigurations> getCreateTaskConfig(
            @Header("Authorization") String token
    );

    @GET("/api/Messages/GetMessagesForApproval")
    Single<List<TaskObject>> getMessagesForApproval(
            @Header("Authorization") String token
    );

    /**
     * Uses query parameters instead of a body, appended to the URL as MessageId and uuid; Retrofit
     * leaves out a query parameter whose argument is null.
     */
    @GET("/api/Message/GetMessageById")
    Single<TaskObject> getTaskById(
            @Header("Authorization") String token,
            @Query("MessageId") String messageId,
            @Query("uuid") String uuid
    );

    /**
     * markDelivered and markRead post to the same UpdateTask path and differ only in the element
     * type of the list body.
     */
    @POST("/api/Tasks/UpdateTask")
    Completable markDelivered(
            @Header("Authorization") String token,
            @Body List<MarkDeliveredObject> markDeliveredObject
    );

    @POST("/api/Tasks/UpdateTask")
    Completable markRead(
            @Header("Authorization") String token,
            @Body List<MarkReadObject> markReadObject
    );

    /**
     * The parameter is named messageId but is sent under the form key UUID.
     */
    @FormUrlEncoded
    @POST("/api/Messages/ApproveMessage")
    Completable approveTask(
            @Header("Authorization") String token,
            @Field("UUID") String messageId
    );

    @POST("/api/Profiles/B12UserFeedback")
    Completable sendFeedback(
            @Header("Authorization") String token,
            @Body FeedbackRequestObject requestObject
    );

    /**
     * Uses POST with a body to fetch counts, unlike the header-only GET calls that follow.
     */
    @POST("/api/Messages/GetMessagesCount")
    Single<MessageCountObject> requestMessageCount(
                            @Header("Authorization") String token,
                            @Body RequestMessageCountObject body);

    @GET("/api/Profiles/GetGuardianActiveTrips")
    Single<List<TripObject>> getTrips(
            @Header("Authorization") String token);

    /**
     * Returns UserConfigurations, whose permission booleans read false when the response lacks
     * their keys.
     */
    @GET("/api/Identity/GetStaffDetails")
    Single<UserConfigurations> getUserConfig(
            @Header("Authorization") String token);

    /**
     * Sends the organization object as the body and expects no response body.
     */
    @POST("/api/Profiles/UpdateUserOrganizationCategory")
    Completable updateOrganization(
            @Header("Authorization") String token,
            @Body OrganizationObject organization);

}
