/*
 * Declares the store's credit endpoints for Retrofit: each method POSTs its arguments as form
 * fields to a script resolved against the client's base URL, returning an unsent Call that yields
 * a CreditResponse once executed or enqueued.
 */
package com.raltezo.n.virtualpets.store;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface CybercrittersAPI1 {
  @FormUrlEncoded
  @POST("getUserCredit.php")
  public Call<CreditResponse> getUserCredit(@Field("googleid") String googleId);
  @FormUrlEncoded
  @POST("assignCoupon.php")
  public Call<CreditResponse> addCoupon(@Field("googleid") String googleId,
                                        @Field("coupon") String coupon);
  @FormUrlEncoded
  @POST("decrementUser.php")
  public Call<CreditResponse> decrementCredits(@Field("googleid") String googleId,
                                               @Field("credit") int credit);
  /**
   * The boolean reaches the form body as the text true or false.
   */
  @FormUrlEncoded
  @POST("purchasePet.php")
  public Call<CreditResponse> purchasePet(@Field("googleid") String googleId, @Field("pet") int pet,
                                          @Field("playStore") boolean playstore);
}
