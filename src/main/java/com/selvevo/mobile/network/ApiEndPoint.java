/*
 * Declares the backend calls that Retrofit turns into HTTP requests. RetrofitRequest builds the
 * implementation, resolving each relative path against its base URL and converting bodies and JSON
 * responses with its Gson. Each method returns an unexecuted Call, so the caller chooses blocking
 * execute or asynchronous enqueue. A Call runs once unless cloned.
 */
package com.selvevo.mobile.network;

import com.selvevo.mobile.fragments.albumrender.v2.presenter.AlbumLinksResponse;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.DeleteFileResponse;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.ReportAbuseBody;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.ReportAbuseResponse;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.RotateImageBody;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.RotateImageResponse;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.UpdateOrderBody;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.UpdateOrderResponse;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.UploadFileResponse;
import com.selvevo.mobile.fragments.albumrender.v2.presenter.VideoMessageLinkResponse;
import com.selvevo.mobile.fragments.signup.presenter.UpdateUserBody;
import com.selvevo.mobile.fragments.signup.presenter.UpdateUserResponse;
import com.selvevo.mobile.fragments.signup.presenter.UserInfoFromDeepLinkResponse;
import com.selvevo.mobile.fragments.unionlinks.v2.presenter.UnionLinksResponse;
import com.selvevo.mobile.model.UserInfo;
import com.selvevo.mobile.presenter.response.ProfileCustomFieldResponse;
import com.selvevo.mobile.presenter.response.SuccessResponse;
import com.selvevo.mobile.presenter.response.UserInfoResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiEndPoint {

    /**
     * The albumID replaces the braces in the path. Retrofit URL-encodes path values by default and
     * throws if a path value is null when the request is built.
     */
    @GET("api/album-links/{albumID}")
    Call<AlbumLinksResponse> getAlbum
            (
                    @Path("albumID") String albumID
            );

    @GET("api/get-unions-link/{cp_id}")
    Call<UnionLinksResponse> getUnionLinks(@Path("cp_id") String cpID);

    /**
     * In this multipart request the file part carries its own form name and filename inside
     * MultipartBody.Part, so the annotation names none. The three text parts take the names given
     * here, and the caller must wrap them as RequestBody.
     */
    @Multipart
    @POST("api/album-links/upload")
    Call<UploadFileResponse> uploadFile
            (
                    @Part MultipartBody.Part videoFile,
                    @Part("albumID") RequestBody albumID,
                    @Part("shortDescription") RequestBody shortDescription,
                    @Part("longDescription") RequestBody longDescription
            );

    /**
     * Both identifiers go into the path, album first, then file.
     */
    @DELETE("api/album-links/{albumID}/{fileID}")
    Call<DeleteFileResponse> deleteFileFromAlbum
            (
                    @Path("albumID") String albumID,
                    @Path("fileID") String fileID
            );

    @POST("api/album-links/order")
    Call<UpdateOrderResponse> updateAlbumOrder
            (
                    @Body UpdateOrderBody updateOrderBody
            );

    @POST("api/album-links/rotate")
    Call<RotateImageResponse> rotateAlbumImage
            (
                    @Body RotateImageBody rotateImageBody
            );

    /**
     * The file URL is sent as an encoded query parameter rather than a path segment. Retrofit
     * leaves out any query parameter whose value is null.
     */
    @GET("api/message/video-message-link")
    Call<VideoMessageLinkResponse> getVideoMessageLink(
            @Query("fileUrl") String url, @Query("messageType") String type);

    @POST("api/album-links/report-abuse")
    Call<ReportAbuseResponse> reportAbuse
            (
                    @Body ReportAbuseBody body
            );

    @GET("api/custom-fields/{cp_id}")
    Call<ProfileCustomFieldResponse> getProfileCustomFields(
            @Path("cp_id") String cp_id
    );

    /**
     * The whole UserInfo is serialized as the JSON body. With the Gson built in RetrofitRequest,
     * only fields annotated with Expose are written.
     */
    @POST("api/user/update")
    Call<SuccessResponse> updateProfile(
            @Body UserInfo userInfo
    );

    /**
     * Order matters: the user identifier fills the first path segment and the content-provider
     * identifier fills the second.
     */
    @GET("api/user/{user_id}/{cp_id}")
    Call<UserInfoResponse> getUserProfile(
            @Path("user_id") String user_id,
            @Path("cp_id") String cp_id
    );

    @GET("api/user/register/invite/confirm/mobile/{user_id}")
    Call<UserInfoFromDeepLinkResponse> getUserInfoFromDeepLink(@Path("user_id") String user_id);

    /**
     * Both registration updates use the same body and response types and differ only in path.
     */
    @POST("api/user/register/invite/update")
    Call<UpdateUserResponse> registerInvitedUser(@Body UpdateUserBody updateUserBody);

    @POST("api/user/register/update")
    Call<UpdateUserResponse> registrationUpdateUser(@Body UpdateUserBody updateUserBody);
}
