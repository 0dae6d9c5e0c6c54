/*
 * Declares the HTTP endpoints the app calls through Retrofit; each method returns a Call that does
 * nothing until the caller runs execute() or enqueue(). Relative paths here resolve against the
 * base URL set on the Retrofit instance built in ApiClient. Gson converts JSON to and from the
 * model classes, while ResponseBody results hand back the raw body for the caller to read.
 */
package lang.arabisk.toholand.api;

import java.util.List;

import lang.arabisk.toholand.model.Ad;
import lang.arabisk.toholand.model.LanguageChoice;
import lang.arabisk.toholand.model.Lesson;
import lang.arabisk.toholand.model.NotificationResponse;
import lang.arabisk.toholand.model.NotificationTimes;
import lang.arabisk.toholand.model.Slide;
import lang.arabisk.toholand.model.UserLogin;
import lang.arabisk.toholand.model.UserProfile;
import lang.arabisk.toholand.model.UserRegistration;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    @GET(".") // Requests the base URL itself
    Call<NotificationResponse> getNotifications();





    //********************  For Languages
    @POST("updateLanguage")
    Call<ResponseBody> updateUserLanguage(@Body LanguageChoice languageChoice);



    // *****************PROFILES******************
    @GET("user/profile")
    Call<UserProfile> getUserProfileByToken(@Header("Authorization") String authToken);

    /**
     * The email is placed in a path segment, and Retrofit URL-encodes it, so a '/' in the value
     * stays inside that segment.
     */
    @GET("getUserProfileByEmail/{email}")
    Call<UserProfile> getUserProfileByEmail(@Path("email") String userEmail);

    @GET("getUserProfile/{id}")
    Call<UserProfile> getUserProfile(@Path("id") int userId);



    @POST("register")
    Call<ResponseBody> registerUser(@Body UserRegistration userRegistration);

    // Method to check if a user exists based on email
    @GET("check_user_exists")
    Call<ResponseBody> checkUserExists(@Query("email") String email);



    @POST("updateUserProfile")
    Call<ResponseBody> updateUserProfile(@Body UserProfile userProfilesupdate);

    /**
     * Returns the raw reply body, so the caller parses the login result itself.
     */
    @POST("login")
    Call<ResponseBody> loginUser(@Body UserLogin userLogin);




    //**********************ADS***************************

    @GET("appads/{appName}")
    Call<List<Ad>> getAdsByAppName(@Path("appName") String appName);

    /**
     * Unlike the other routes, the whole relative path comes from the argument, so the slide name
     * alone picks the resource under the base URL.
     */
    @GET("{slideName}")
    Call<Slide> getSlides(@Path("slideName") String slideName);


    //*********************************** Notification *******************/

    @GET("notification-times")
    Call<NotificationTimes> getNotificationTimes();


    //******************************* LEssons ************************************************/
    @GET("lessons/lang/{lang_name}")
    Call<List<Lesson>> getLessonsByLangName(@Path("lang_name") String langName);

}
