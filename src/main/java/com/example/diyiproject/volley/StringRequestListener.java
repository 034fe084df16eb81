/*
 * Receives a string request's response text, or its Volley error.
 */
package com.example.diyiproject.volley;

import com.android.volley.VolleyError;

public interface StringRequestListener {

    void requestSuccess(String result);

    void requestError(VolleyError error);

}
