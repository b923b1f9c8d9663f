// Stand-in for xUtils 2's RequestParams, the form fields of a request. The app's calls pass none
// (null), so HttpUtils.send sends an empty form body and this type carries nothing.
package com.lidroid.xutils.http;

public class RequestParams {
}
