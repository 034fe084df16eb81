/*
 * Turns a server error code string into a short Chinese toast message. The codes group by first
 * letter: A for login and account, S and V for SMS sending and input validation, R for
 * registration, P for password change, O for orders, E for server and parameter errors. Only
 * A00003 does more than show text, since it also starts LoginActivity. A code that matches no case
 * shows nothing.
 */
package com.example.diyiproject.ui;

import android.content.Context;
import android.widget.Toast;

import com.example.diyiproject.activity.LoginActivity;
import com.example.diyiproject.util.ActivityNavigator;

public class ErrorToast {
    /**
     * A switch on a String calls hashCode on it, so a null code throws NullPointerException
     * instead of falling through; the toast needs a thread with a Looper, usually the main thread.
     */
    public static void showErrorToast(String string, Context context){
        switch (string){
            case "A00001":{
                Toast.makeText(context,"账户或密码错误，登录失败！", Toast.LENGTH_SHORT).show();
                break;
            }
            // A00002 is an account not yet activated, A00004 an account without login permission
            // and A00006 an account that does not exist; none of these navigate anywhere.
            case "A00002":{
                Toast.makeText(context,"账户未激活，登录失败！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "A00003":{
                // Login timeout: after the toast, ActivityNavigator.startActivity is called with
                // LoginActivity so the user can sign in again; this is the only case with
                // navigation.
                Toast.makeText(context,"登录超时，请从新登录！", Toast.LENGTH_SHORT).show();
                ActivityNavigator.startActivity(context,LoginActivity.class);
                break;
            }
            case "A00004":{
                Toast.makeText(context,"该账号无权登录！", Toast.LENGTH_SHORT).show();
                break;
            }
            // A00005 and A00102 show the same duplicate-phone-number message, so changing one text
            // means checking the other.
            case "A00005":{
                Toast.makeText(context,"手机号码已存在！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "A00102":{
                Toast.makeText(context,"手机号码已存在！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "A00006":{
                Toast.makeText(context,"该账号不存在，请输入正确的账号！", Toast.LENGTH_SHORT).show();
                break;
            }
            // S00001 reports the daily sending limit, while V00004 below covers sending too often
            // within a short time.
            case "S00001":{
                Toast.makeText(context,"已经超过每天发送的上限次数！", Toast.LENGTH_SHORT).show();
                break;
            }
            // V00001 to V00004 cover the verification code and general data: wrong code, invalid
            // data, internal code error, and sending too frequently.
            case "V00001":{
                Toast.makeText(context,"验证码错误！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00002":{
                Toast.makeText(context,"数据不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00003":{
                Toast.makeText(context,"验证码内部错误了！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00004":{
                Toast.makeText(context,"短信发送太过于频繁，请稍后再试！", Toast.LENGTH_SHORT).show();
                break;
            }
            // From V00100 onward each code names one input field that failed validation, such as
            // account, password, version number, phone, ID card or courier company; V00113 instead
            // reports store text that is too long.
            case "V00100":{
                Toast.makeText(context,"账号不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00101":{
                Toast.makeText(context,"密码不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00102":{
                Toast.makeText(context,"版本号不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00103":{
                Toast.makeText(context,"超期天数不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00104":{
                Toast.makeText(context,"查看天数不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00105":{
                Toast.makeText(context,"充值金额不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00106":{
                Toast.makeText(context,"运单号不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00107":{
                Toast.makeText(context,"手机号不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00108":{
                Toast.makeText(context,"短信验证码不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00109":{
                Toast.makeText(context,"姓名不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00110":{
                Toast.makeText(context,"身份证不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00111":{
                Toast.makeText(context,"快递公司不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00112":{
                Toast.makeText(context,"工号不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00113":{
                Toast.makeText(context,"门店长度超出！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00114":{
                Toast.makeText(context,"验证码不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00115":{
                Toast.makeText(context,"旧密码不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00116":{
                Toast.makeText(context,"新密码不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00117":{
                Toast.makeText(context,"身份数据不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00118":{
                Toast.makeText(context,"开始时间不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "V00119":{
                Toast.makeText(context,"结束时间不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            // R, P and O codes report failed registration, password change and order creation;
            // P00001 and P00003 share identical text, while P00002 says the old password did not
            // match.
            case "R00001":{
                Toast.makeText(context,"注册失败！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "P00001":{
                Toast.makeText(context,"密码修改失败！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "P00002":{
                Toast.makeText(context,"原密码不一致，修改失败！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "P00003":{
                Toast.makeText(context,"密码修改失败！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "O00001":{
                Toast.makeText(context,"订单创建失败！", Toast.LENGTH_SHORT).show();
                break;
            }
            // O00002 concerns an invalid order number rather than a failed creation.
            case "O00002":{
                Toast.makeText(context,"订单号不合法！", Toast.LENGTH_SHORT).show();
                break;
            }
            // E codes are generic: internal server error, bad parameters, and a failed edit for
            // E00101.
            case "E00001":{
                Toast.makeText(context,"服务器内部错误！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "E00002":{
                Toast.makeText(context,"参数有误！", Toast.LENGTH_SHORT).show();
                break;
            }
            case "E00101":{
                Toast.makeText(context,"编辑失败！", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
