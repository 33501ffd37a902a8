// Part of the sign-in stand-ins (Facebook SDK, Google Play services plus/auth, Twitter4J): the one
// local account they sign in. Each value comes from a Java system property, with a plain default:
//   briredor.signin.name      full name              (Local User)
//   briredor.signin.email     e-mail                 (local.user@example.com)
//   briredor.signin.token     sign-in token          (local-signin-token)
//   briredor.signin.id        numeric Facebook id    (100000000000001)
//   briredor.signin.avatar    avatar URL, optional   (none)
//   briredor.signin.twitter   Twitter screen name    (local_user)
//   briredor.signin.twitter.followers  comma-separated screen names following it (none)
package localsignin;

import java.util.ArrayList;
import java.util.List;

public final class LocalAccount {

    private LocalAccount() {
    }

    public static String name() {
        return System.getProperty("briredor.signin.name", "Local User");
    }

    public static String firstName() {
        String name = name().trim();
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }

    public static String lastName() {
        String name = name().trim();
        int space = name.indexOf(' ');
        return space < 0 ? "" : name.substring(space + 1).trim();
    }

    public static String email() {
        return System.getProperty("briredor.signin.email", "local.user@example.com");
    }

    public static String token() {
        return System.getProperty("briredor.signin.token", "local-signin-token");
    }

    public static String id() {
        return System.getProperty("briredor.signin.id", "100000000000001");
    }

    public static String avatarUrl() {
        return System.getProperty("briredor.signin.avatar");
    }

    public static String twitterScreenName() {
        return System.getProperty("briredor.signin.twitter", "local_user");
    }

    public static List<String> twitterFollowers() {
        List<String> result = new ArrayList<String>();
        for (String name : System.getProperty("briredor.signin.twitter.followers", "").split(",")) {
            if (!name.trim().isEmpty()) {
                result.add(name.trim());
            }
        }
        return result;
    }
}
