/*
 * Turns a cloud error code into a fixed Chinese message that the account screens show in toasts.
 * Codes not listed get a generic message.
 */
package app.account;

public class ErrorMessages
{
    public String error(int e)
    {
        String errm="";
        // Codes 205, 210 and 211 share one message. Any other unlisted code, for example 999,
        // gives the default text with 999 appended.
        switch (e){
            case 0:errm="网络错误";break;
            case 125:errm="电子邮箱信息无效";break;
            case 127:errm="手机号码无效";break;
            case 200:errm="没有提供用户名";break;
            case 201:errm="没有提供密码";break;
            case 202:errm="用户名已经被注册";break;
            case 203:errm="一个邮箱地址只能注册一个用户";break;
            case 204:errm="没有提供邮箱地址";break;
            case 205:errm="用户名或密码错误";break;
            case 206:errm="权限不足";break;
            case 207:errm="只能通过注册创建用户，不允许第三方登录。";break;
            case 208:errm="第三方账号已经被使用";break;
            case 210:errm="用户名或密码错误";break;
            case 211:errm="用户名或密码错误";break;
            case 212:errm="请提供手机号码";break;
            case 213:errm="手机号不存在";break;
            case 215:errm="未验证的手机号";break;
            case 216:errm="未验证的邮箱地址";break;
            case 217:errm="无效用户名";break;
            case 218:errm="无效的密码";break;
            case 219:errm="您尝试密码的次数过多 账户暂时被锁定";break;
            default:errm="发生错误 错误代码:"+e;break;
        }
        return errm;
    }
}
