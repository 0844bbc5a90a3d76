package sdkserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the SDK server stand-in (see SdkServer): the JC SDK's account server (issue C), under
 * its own ct values. ct=jc_user: register and login (user_id; 1 no such user or name taken,
 * 2 wrong password), change_password, user_info (the account's secure email), send_email (type 0
 * mails the password to the account with that email, 2 when none has it; 1 binds it as the
 * account's secure email, 2 when another account has it; 2 unbinds it, 3 when it is not the bound
 * one), update_email and platform_user_info (a Facebook or Google account's email), agreement
 * (the user agreement's url for the request's location). ct=jc_event ac=log records a step.
 * Accounts, emails sent and events are kept in memory.
 */
public class JcEndpoints {

    private static class Account {
        final String userId;
        String password;
        String email = "";

        Account(String userId, String password) {
            this.userId = userId;
            this.password = password;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<String, String> platformEmails = new HashMap<String, String>();
    private static final List<String> mails = new ArrayList<String>();
    private static final List<String> events = new ArrayList<String>();

    static void register() {
        SdkServer.register("jc_user", "register", p -> {
            synchronized (accounts) {
                String name = p.getString("user_name");
                if (accounts.containsKey(name)) {
                    return SdkServer.Reply.error(1, "user name taken");
                }
                Account account = new Account(String.valueOf(700001 + accounts.size()), p.getString("password"));
                accounts.put(name, account);
                return SdkServer.Reply.ok(new JSONObject().put("user_id", account.userId));
            }
        });
        SdkServer.register("jc_user", "login", p -> {
            synchronized (accounts) {
                SdkServer.Reply refusal = refusal(p);
                return refusal != null ? refusal
                        : SdkServer.Reply.ok(new JSONObject().put("user_id", accounts.get(p.getString("user_name")).userId));
            }
        });
        SdkServer.register("jc_user", "change_password", p -> {
            synchronized (accounts) {
                SdkServer.Reply refusal = refusal(p);
                if (refusal != null) {
                    return refusal;
                }
                Account account = accounts.get(p.getString("user_name"));
                account.password = p.getString("new_password");
                return SdkServer.Reply.ok(new JSONObject().put("user_id", account.userId));
            }
        });
        SdkServer.register("jc_user", "user_info", p -> {
            synchronized (accounts) {
                Account account = byId(p.getString("user_id"));
                if (account == null) {
                    return SdkServer.Reply.error(1, "no such user");
                }
                return SdkServer.Reply.ok(new JSONObject().put("user_id", account.userId).put("email", account.email));
            }
        });
        SdkServer.register("jc_user", "send_email", p -> {
            synchronized (accounts) {
                String email = p.getString("email");
                Account holder = null;
                for (Account account : accounts.values()) {
                    if (account.email.equalsIgnoreCase(email)) {
                        holder = account;
                    }
                }
                int type = p.getInt("type");
                if (type == 0) {
                    if (holder == null) {
                        return SdkServer.Reply.error(2, "no account has this email");
                    }
                    mails.add(email + ": password of " + holder.userId);
                    return SdkServer.Reply.ok(new JSONObject());
                }
                Account account = byId(p.getString("user_id"));
                if (account == null) {
                    return SdkServer.Reply.error(1, "no such user");
                }
                if (type == 1) {
                    if (holder != null && holder != account) {
                        return SdkServer.Reply.error(2, "email bound to another account");
                    }
                    account.email = email;
                    mails.add(email + ": bound to " + account.userId);
                    return SdkServer.Reply.ok(new JSONObject());
                }
                if (holder != account) {
                    return SdkServer.Reply.error(3, "not the bound email");
                }
                account.email = "";
                mails.add(email + ": unbound from " + account.userId);
                return SdkServer.Reply.ok(new JSONObject());
            }
        });
        SdkServer.register("jc_user", "update_email", p -> {
            synchronized (accounts) {
                platformEmails.put(p.getString("login_type") + ":" + p.getString("user_id"), p.getString("email"));
                return SdkServer.Reply.ok(new JSONObject());
            }
        });
        SdkServer.register("jc_user", "platform_user_info", p -> {
            synchronized (accounts) {
                String email = platformEmails.get(p.getString("login_type") + ":" + p.getString("user_id"));
                return SdkServer.Reply.ok(new JSONObject().put("email", email == null ? "" : email));
            }
        });
        SdkServer.register("jc_user", "agreement", p -> SdkServer.Reply.ok(new JSONObject()
                .put("xieyi_url", "http://apisdk.service-a.example/agreement.html?location=" + p.optInt("location"))));
        SdkServer.register("jc_event", "log", p -> {
            synchronized (events) {
                events.add(p.getString("event"));
            }
            return SdkServer.Reply.ok(new JSONObject());
        });
    }

    /** The error for a user name without an account (1) or with another password (2); null when they match. */
    private static SdkServer.Reply refusal(JSONObject p) throws Exception {
        Account account = accounts.get(p.getString("user_name"));
        if (account == null) {
            return SdkServer.Reply.error(1, "no such user");
        }
        return account.password.equals(p.getString("password")) ? null : SdkServer.Reply.error(2, "wrong password");
    }

    private static Account byId(String userId) {
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    /** Whether a JC (3k) account has this user id; the overseas user_login verifies 3k logins by it. */
    static boolean hasUser(String userId) {
        synchronized (accounts) {
            return byId(userId) != null;
        }
    }

    /** The steps recorded by ct=jc_event, oldest first. */
    public static List<String> events() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    /** The emails sent, oldest first, each as "address: what". */
    public static List<String> mails() {
        synchronized (accounts) {
            return new ArrayList<String>(mails);
        }
    }
}
