/*
 * Collects a demo-request form on an Android screen, checks its fields against fixed patterns, and
 * hands the values to a RegistrationTask. onCreate inflates the layout, binds the inputs and fills
 * a country spinner from an embedded JSON table, building a name-to-dialling-code map along the
 * way. When the save button is clicked, onClick hides the keyboard and runs validateInput, which
 * stops at the first bad field and marks it. If every checked field passes, onClick gathers
 * fourteen strings in a fixed order and starts the task. buildRequestJson turns those fourteen
 * strings, by position, into a nested JSON request. showAlert keeps at most one alert tracked in
 * alertDialog, and resetFormState clears that reference.
 */
package com.alvitec.dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alvitec.dialer.deviceinfo.DeviceInfo;

/**
 * Activity behind the demo form; every handler below assumes onCreate has already bound the views.
 */
public class DemoActivity extends Activity {
	/**
	 * Private inputs, bound once in onCreate; until then they are null, so validation or a click
	 * before onCreate would hit null references.
	 */
	private EditText nameInput, passwordInput, skypeInput, brandInput, switchPortInput, balanceUrlInput, ivrInput, testPinInput, testPassInput;
	/**
	 * These three inputs and the fields below are package-private rather than private, so other
	 * classes in com.alvitec.dialer can reach them directly.
	 */
	EditText emailInput, mobileInput, switchIpInput;
	/**
	 * The single alert currently tracked; showAlert replaces it and resetFormState clears it, so
	 * it is null whenever no alert is tracked.
	 */
	AlertDialog alertDialog;
	Spinner countrySpinner;
	/**
	 * Package-private status value starting at 0; like progressDialog and responseMessage it is
	 * open to other classes in this package.
	 */
	int responseStatus = 0;
	ProgressDialog progressDialog;
	String responseMessage = "";
	/**
	 * Country display name mapped to its dialling code, filled in onCreate; keying by name means
	 * shared codes such as 1 or 61 do not collide, while a repeated name would keep only its last
	 * code.
	 */
	Map<String, String> countryPhoneCodes;
	
	/**
	 * Country table as a JSON array of objects with code, phoneCode and name keys; onCreate reads
	 * only name and phoneCode. A new entry needs the same escaped quoting and a comma between
	 * objects, or the JSONArray parse in onCreate throws and the spinner gets no adapter.
	 */
	private String countriesJson = "[{\"code\": \"af\",\"phoneCode\": \"93\",\"name\": \"Afghanistan\"},"
			+ "{\"code\": \"al\",\"phoneCode\": \"355\",\"name\": \"Albania\"},"
			+ "{\"code\": \"dz\",\"phoneCode\": \"213\",\"name\": \"Algeria\"},"
			+ "{\"code\": \"ad\",\"phoneCode\": \"376\",\"name\": \"Andorra\"},"
			+ "{\"code\": \"ao\",\"phoneCode\": \"244\",\"name\": \"Angola\"},"
			+ "{\"code\": \"aq\",\"phoneCode\": \"672\",\"name\": \"Antarctica\"},"
			+ "{\"code\": \"ar\",\"phoneCode\": \"54\",\"name\": \"Argentina\"},"
			+ "{\"code\": \"am\",\"phoneCode\": \"374\",\"name\": \"Armenia\"},"
			+ "{\"code\": \"aw\",\"phoneCode\": \"297\",\"name\": \"Aruba\"},"
			+ "{\"code\": \"au\",\"phoneCode\": \"61\",\"name\": \"Australia\"},"
			+ "{\"code\": \"at\",\"phoneCode\": \"43\",\"name\": \"Austria\"},"
			+ "{\"code\": \"az\",\"phoneCode\": \"994\",\"name\": \"Azerbaijan\"},"
			+ "{\"code\": \"bh\",\"phoneCode\": \"973\",\"name\": \"Bahrain\"},"
			+ "{\"code\": \"bd\",\"phoneCode\": \"880\",\"name\": \"Bangladesh\"},"
			+ "{\"code\": \"by\",\"phoneCode\": \"375\",\"name\": \"Belarus\"},"
			+ "{\"code\": \"be\",\"phoneCode\": \"32\",\"name\": \"Belgium\"},"
			+ "{\"code\": \"bz\",\"phoneCode\": \"501\",\"name\": \"Belize\"},"
			+ "{\"code\": \"bj\",\"phoneCode\": \"229\",\"name\": \"Benin\"},"
			+ "{\"code\": \"bt\",\"phoneCode\": \"975\",\"name\": \"Bhutan\"},"
			+ "{\"code\": \"bo\",\"phoneCode\": \"591\",\"name\": \"Bolivia, Plurinational State Of\"},"
			+ "{\"code\": \"ba\",\"phoneCode\": \"387\",\"name\": \"Bosnia And Herzegovina\"},"
			+ "{\"code\": \"bw\",\"phoneCode\": \"267\",\"name\": \"Botswana\"},"
			+ "{\"code\": \"br\",\"phoneCode\": \"55\",\"name\": \"Brazil\"},"
			+ "{\"code\": \"bn\",\"phoneCode\": \"673\",\"name\": \"Brunei Darussalam\"},"
			+ "{\"code\": \"bg\",\"phoneCode\": \"359\",\"name\": \"Bulgaria\"},"
			+ "{\"code\": \"bf\",\"phoneCode\": \"226\",\"name\": \"Burkina Faso\"},"
			+ "{\"code\": \"mm\",\"phoneCode\": \"95\",\"name\": \"Myanmar\"},"
			+ "{\"code\": \"bi\",\"phoneCode\": \"257\",\"name\": \"Burundi\"},"
			+ "{\"code\": \"kh\",\"phoneCode\": \"855\",\"name\": \"Cambodia\"},"
			+ "{\"code\": \"cm\",\"phoneCode\": \"237\",\"name\": \"Cameroon\"},"
			+ "{\"code\": \"ca\",\"phoneCode\": \"1\",\"name\": \"Canada\"},"
			+ "{\"code\": \"cv\",\"phoneCode\": \"238\",\"name\": \"Cape Verde\"},"
			+ "{\"code\": \"cf\",\"phoneCode\": \"236\",\"name\": \"Central African Republic\"},"
			+ "{\"code\": \"td\",\"phoneCode\": \"235\",\"name\": \"Chad\"},"
			+ "{\"code\": \"cl\",\"phoneCode\": \"56\",\"name\": \"Chile\"},"
			+ "{\"code\": \"cn\",\"phoneCode\": \"86\",\"name\": \"China\"},"
			+ "{\"code\": \"cx\",\"phoneCode\": \"61\",\"name\": \"Christmas Island\"},"
			+ "{\"code\": \"cc\",\"phoneCode\": \"61\",\"name\": \"Cocos (keeling) Islands\"},"
			+ "{\"code\": \"co\",\"phoneCode\": \"57\",\"name\": \"Colombia\"},"
			+ "{\"code\": \"km\",\"phoneCode\": \"269\",\"name\": \"Comoros\"},"
			+ "{\"code\": \"cg\",\"phoneCode\": \"242\",\"name\": \"Congo\"},"
			+ "{\"code\": \"cd\",\"phoneCode\": \"243\",\"name\": \"Congo, The Democratic Republic Of The\"},"
			+ "{\"code\": \"ck\",\"phoneCode\": \"682\",\"name\": \"Cook Islands\"},"
			+ "{\"code\": \"cr\",\"phoneCode\": \"506\",\"name\": \"Costa Rica\"},"
			+ "{\"code\": \"hr\",\"phoneCode\": \"385\",\"name\": \"Croatia\"},"
			+ "{\"code\": \"cu\",\"phoneCode\": \"53\",\"name\": \"Cuba\"},"
			+ "{\"code\": \"cy\",\"phoneCode\": \"357\",\"name\": \"Cyprus\"},"
			+ "{\"code\": \"cz\",\"phoneCode\": \"420\",\"name\": \"Czech Republic\"},"
			+ "{\"code\": \"dk\",\"phoneCode\": \"45\",\"name\": \"Denmark\"},"
			+ "{\"code\": \"dj\",\"phoneCode\": \"253\",\"name\": \"Djibouti\"},"
			+ "{\"code\": \"tl\",\"phoneCode\": \"670\",\"name\": \"Timorleste\"},"
			+ "{\"code\": \"ec\",\"phoneCode\": \"593\",\"name\": \"Ecuador\"},"
			+ "{\"code\": \"eg\",\"phoneCode\": \"20\",\"name\": \"Egypt\"},"
			+ "{\"code\": \"sv\",\"phoneCode\": \"503\",\"name\": \"El Salvador\"},"
			+ "{\"code\": \"gq\",\"phoneCode\": \"240\",\"name\": \"Equatorial Guinea\"},"
			+ "{\"code\": \"er\",\"phoneCode\": \"291\",\"name\": \"Eritrea\"},"
			+ "{\"code\": \"ee\",\"phoneCode\": \"372\",\"name\": \"Estonia\"},"
			+ "{\"code\": \"et\",\"phoneCode\": \"251\",\"name\": \"Ethiopia\"},"
			+ "{\"code\": \"fk\",\"phoneCode\": \"500\",\"name\": \"Falkland Islands (malvinas)\"},"
			+ "{\"code\": \"fo\",\"phoneCode\": \"298\",\"name\": \"Faroe Islands\"},"
			+ "{\"code\": \"fj\",\"phoneCode\": \"679\",\"name\": \"Fiji\"},"
			+ "{\"code\": \"fi\",\"phoneCode\": \"358\",\"name\": \"Finland\"},"
			+ "{\"code\": \"fr\",\"phoneCode\": \"33\",\"name\": \"France\"},"
			+ "{\"code\": \"pf\",\"phoneCode\": \"689\",\"name\": \"French Polynesia\"},"
			+ "{\"code\": \"ga\",\"phoneCode\": \"241\",\"name\": \"Gabon\"},"
			+ "{\"code\": \"gm\",\"phoneCode\": \"220\",\"name\": \"Gambia\"},"
			+ "{\"code\": \"ge\",\"phoneCode\": \"995\",\"name\": \"Georgia\"},"
			+ "{\"code\": \"de\",\"phoneCode\": \"49\",\"name\": \"Germany\"},"
			+ "{\"code\": \"gh\",\"phoneCode\": \"233\",\"name\": \"Ghana\"},"
			+ "{\"code\": \"gi\",\"phoneCode\": \"350\",\"name\": \"Gibraltar\"},"
			+ "{\"code\": \"gr\",\"phoneCode\": \"30\",\"name\": \"Greece\"},"
			+ "{\"code\": \"gl\",\"phoneCode\": \"299\",\"name\": \"Greenland\"},"
			+ "{\"code\": \"gt\",\"phoneCode\": \"502\",\"name\": \"Guatemala\"},"
			+ "{\"code\": \"gn\",\"phoneCode\": \"224\",\"name\": \"Guinea\"},"
			+ "{\"code\": \"gw\",\"phoneCode\": \"245\",\"name\": \"Guineabissau\"},"
			+ "{\"code\": \"gy\",\"phoneCode\": \"592\",\"name\": \"Guyana\"},"
			+ "{\"code\": \"ht\",\"phoneCode\": \"509\",\"name\": \"Haiti\"},"
			+ "{\"code\": \"hn\",\"phoneCode\": \"504\",\"name\": \"Honduras\"},"
			+ "{\"code\": \"hk\",\"phoneCode\": \"852\",\"name\": \"Hong Kong\"},"
			+ "{\"code\": \"hu\",\"phoneCode\": \"36\",\"name\": \"Hungary\"},"
			+ "{\"code\": \"in\",\"phoneCode\": \"91\",\"name\": \"India\"},"
			+ "{\"code\": \"id\",\"phoneCode\": \"62\",\"name\": \"Indonesia\"},"
			+ "{\"code\": \"ir\",\"phoneCode\": \"98\",\"name\": \"Iran, Islamic Republic Of\"},"
			+ "{\"code\": \"iq\",\"phoneCode\": \"964\",\"name\": \"Iraq\"},"
			+ "{\"code\": \"ie\",\"phoneCode\": \"353\",\"name\": \"Ireland\"},"
			+ "{\"code\": \"im\",\"phoneCode\": \"44\",\"name\": \"Isle Of Man\"},"
			+ "{\"code\": \"il\",\"phoneCode\": \"972\",\"name\": \"Israel\"},"
			+ "{\"code\": \"it\",\"phoneCode\": \"39\",\"name\": \"Italy\"},"
			+ "{\"code\": \"ci\",\"phoneCode\": \"225\",\"name\": \"C\ufffdte D'ivoire\"},"
			+ "{\"code\": \"jp\",\"phoneCode\": \"81\",\"name\": \"Japan\"},"
			+ "{\"code\": \"jo\",\"phoneCode\": \"962\",\"name\": \"Jordan\"},"
			+ "{\"code\": \"kz\",\"phoneCode\": \"7\",\"name\": \"Kazakhstan\"},"
			+ "{\"code\": \"ke\",\"phoneCode\": \"254\",\"name\": \"Kenya\"},"
			+ "{\"code\": \"ki\",\"phoneCode\": \"686\",\"name\": \"Kiribati\"},"
			+ "{\"code\": \"kw\",\"phoneCode\": \"965\",\"name\": \"Kuwait\"},"
			+ "{\"code\": \"kg\",\"phoneCode\": \"996\",\"name\": \"Kyrgyzstan\"},"
			+ "{\"code\": \"la\",\"phoneCode\": \"856\",\"name\": \"Lao People's Democratic Republic\"},"
			+ "{\"code\": \"lv\",\"phoneCode\": \"371\",\"name\": \"Latvia\"},"
			+ "{\"code\": \"lb\",\"phoneCode\": \"961\",\"name\": \"Lebanon\"},"
			+ "{\"code\": \"ls\",\"phoneCode\": \"266\",\"name\": \"Lesotho\"},"
			+ "{\"code\": \"lr\",\"phoneCode\": \"231\",\"name\": \"Liberia\"},"
			+ "{\"code\": \"ly\",\"phoneCode\": \"218\",\"name\": \"Libya\"},"
			+ "{\"code\": \"li\",\"phoneCode\": \"423\",\"name\": \"Liechtenstein\"},"
			+ "{\"code\": \"lt\",\"phoneCode\": \"370\",\"name\": \"Lithuania\"},"
			+ "{\"code\": \"lu\",\"phoneCode\": \"352\",\"name\": \"Luxembourg\"},"
			+ "{\"code\": \"mo\",\"phoneCode\": \"853\",\"name\": \"Macao\"},"
			+ "{\"code\": \"mk\",\"phoneCode\": \"389\",\"name\": \"Macedonia, The Former Yugoslav Republic Of\"},"
			+ "{\"code\": \"mg\",\"phoneCode\": \"261\",\"name\": \"Madagascar\"},"
			+ "{\"code\": \"mw\",\"phoneCode\": \"265\",\"name\": \"Malawi\"},"
			+ "{\"code\": \"my\",\"phoneCode\": \"60\",\"name\": \"Malaysia\"},"
			+ "{\"code\": \"mv\",\"phoneCode\": \"960\",\"name\": \"Maldives\"},"
			+ "{\"code\": \"ml\",\"phoneCode\": \"223\",\"name\": \"Mali\"},"
			+ "{\"code\": \"mt\",\"phoneCode\": \"356\",\"name\": \"Malta\"},"
			+ "{\"code\": \"mh\",\"phoneCode\": \"692\",\"name\": \"Marshall Islands\"},"
			+ "{\"code\": \"mr\",\"phoneCode\": \"222\",\"name\": \"Mauritania\"},"
			+ "{\"code\": \"mu\",\"phoneCode\": \"230\",\"name\": \"Mauritius\"},"
			+ "{\"code\": \"yt\",\"phoneCode\": \"262\",\"name\": \"Mayotte\"},"
			+ "{\"code\": \"mx\",\"phoneCode\": \"52\",\"name\": \"Mexico\"},"
			+ "{\"code\": \"fm\",\"phoneCode\": \"691\",\"name\": \"Micronesia, Federated States Of\"},"
			+ "{\"code\": \"md\",\"phoneCode\": \"373\",\"name\": \"Moldova, Republic Of\"},"
			+ "{\"code\": \"mc\",\"phoneCode\": \"377\",\"name\": \"Monaco\"},"
			+ "{\"code\": \"mn\",\"phoneCode\": \"976\",\"name\": \"Mongolia\"},"
			+ "{\"code\": \"me\",\"phoneCode\": \"382\",\"name\": \"Montenegro\"},"
			+ "{\"code\": \"ma\",\"phoneCode\": \"212\",\"name\": \"Morocco\"},"
			+ "{\"code\": \"mz\",\"phoneCode\": \"258\",\"name\": \"Mozambique\"},"
			+ "{\"code\": \"na\",\"phoneCode\": \"264\",\"name\": \"Namibia\"},"
			+ "{\"code\": \"nr\",\"phoneCode\": \"674\",\"name\": \"Nauru\"},"
			+ "{\"code\": \"np\",\"phoneCode\": \"977\",\"name\": \"Nepal\"},"
			+ "{\"code\": \"nl\",\"phoneCode\": \"31\",\"name\": \"Netherlands\"},"
			+ "{\"code\": \"nc\",\"phoneCode\": \"687\",\"name\": \"New Caledonia\"},"
			+ "{\"code\": \"nz\",\"phoneCode\": \"64\",\"name\": \"New Zealand\"},"
			+ "{\"code\": \"ni\",\"phoneCode\": \"505\",\"name\": \"Nicaragua\"},"
			+ "{\"code\": \"ne\",\"phoneCode\": \"227\",\"name\": \"Niger\"},"
			+ "{\"code\": \"ng\",\"phoneCode\": \"234\",\"name\": \"Nigeria\"},"
			+ "{\"code\": \"nu\",\"phoneCode\": \"683\",\"name\": \"Niue\"},"
			+ "{\"code\": \"kp\",\"phoneCode\": \"850\",\"name\": \"Korea, Democratic People's Republic Of\"},"
			+ "{\"code\": \"no\",\"phoneCode\": \"47\",\"name\": \"Norway\"},"
			+ "{\"code\": \"om\",\"phoneCode\": \"968\",\"name\": \"Oman\"},"
			+ "{\"code\": \"pk\",\"phoneCode\": \"92\",\"name\": \"Pakistan\"},"
			+ "{\"code\": \"pw\",\"phoneCode\": \"680\",\"name\": \"Palau\"},"
			+ "{\"code\": \"pa\",\"phoneCode\": \"507\",\"name\": \"Panama\"},"
			+ "{\"code\": \"pg\",\"phoneCode\": \"675\",\"name\": \"Papua New Guinea\"},"
			+ "{\"code\": \"py\",\"phoneCode\": \"595\",\"name\": \"Paraguay\"},"
			+ "{\"code\": \"pe\",\"phoneCode\": \"51\",\"name\": \"Peru\"},"
			+ "{\"code\": \"ph\",\"phoneCode\": \"63\",\"name\": \"Philippines\"},"
			+ "{\"code\": \"pn\",\"phoneCode\": \"870\",\"name\": \"Pitcairn\"},"
			+ "{\"code\": \"pl\",\"phoneCode\": \"48\",\"name\": \"Poland\"},"
			+ "{\"code\": \"pt\",\"phoneCode\": \"351\",\"name\": \"Portugal\"},"
			+ "{\"code\": \"pr\",\"phoneCode\": \"1\",\"name\": \"Puerto Rico\"},"
			+ "{\"code\": \"qa\",\"phoneCode\": \"974\",\"name\": \"Qatar\"},"
			+ "{\"code\": \"ro\",\"phoneCode\": \"40\",\"name\": \"Romania\"},"
			+ "{\"code\": \"ru\",\"phoneCode\": \"7\",\"name\": \"Russian Federation\"},"
			+ "{\"code\": \"rw\",\"phoneCode\": \"250\",\"name\": \"Rwanda\"},"
			+ "{\"code\": \"bl\",\"phoneCode\": \"590\",\"name\": \"Saint Barth\ufffdlemy\"},"
			+ "{\"code\": \"ws\",\"phoneCode\": \"685\",\"name\": \"Samoa\"},"
			+ "{\"code\": \"sm\",\"phoneCode\": \"378\",\"name\": \"San Marino\"},"
			+ "{\"code\": \"st\",\"phoneCode\": \"239\",\"name\": \"Sao Tome And Principe\"},"
			+ "{\"code\": \"sa\",\"phoneCode\": \"966\",\"name\": \"Saudi Arabia\"},"
			+ "{\"code\": \"sn\",\"phoneCode\": \"221\",\"name\": \"Senegal\"},"
			+ "{\"code\": \"rs\",\"phoneCode\": \"381\",\"name\": \"Serbia\"},"
			+ "{\"code\": \"sc\",\"phoneCode\": \"248\",\"name\": \"Seychelles\"},"
			+ "{\"code\": \"sl\",\"phoneCode\": \"232\",\"name\": \"Sierra Leone\"},"
			+ "{\"code\": \"sg\",\"phoneCode\": \"65\",\"name\": \"Singapore\"},"
			+ "{\"code\": \"sk\",\"phoneCode\": \"421\",\"name\": \"Slovakia\"},"
			+ "{\"code\": \"si\",\"phoneCode\": \"386\",\"name\": \"Slovenia\"},"
			+ "{\"code\": \"sb\",\"phoneCode\": \"677\",\"name\": \"Solomon Islands\"},"
			+ "{\"code\": \"so\",\"phoneCode\": \"252\",\"name\": \"Somalia\"},"
			+ "{\"code\": \"za\",\"phoneCode\": \"27\",\"name\": \"South Africa\"},"
			+ "{\"code\": \"kr\",\"phoneCode\": \"82\",\"name\": \"Korea, Republic Of\"},"
			+ "{\"code\": \"es\",\"phoneCode\": \"34\",\"name\": \"Spain\"},"
			+ "{\"code\": \"lk\",\"phoneCode\": \"94\",\"name\": \"Sri Lanka\"},"
			+ "{\"code\": \"sh\",\"phoneCode\": \"290\",\"name\": \"Saint Helena, Ascension And Tristan Da Cunha\"},"
			+ "{\"code\": \"pm\",\"phoneCode\": \"508\",\"name\": \"Saint Pierre And Miquelon\"},"
			+ "{\"code\": \"sd\",\"phoneCode\": \"249\",\"name\": \"Sudan\"},"
			+ "{\"code\": \"sr\",\"phoneCode\": \"597\",\"name\": \"Suriname\"},"
			+ "{\"code\": \"sz\",\"phoneCode\": \"268\",\"name\": \"Swaziland\"},"
			+ "{\"code\": \"se\",\"phoneCode\": \"46\",\"name\": \"Sweden\"},"
			+ "{\"code\": \"ch\",\"phoneCode\": \"41\",\"name\": \"Switzerland\"},"
			+ "{\"code\": \"sy\",\"phoneCode\": \"963\",\"name\": \"Syrian Arab Republic\"},"
			+ "{\"code\": \"tw\",\"phoneCode\": \"886\",\"name\": \"Taiwan, Province Of China\"},"
			+ "{\"code\": \"tj\",\"phoneCode\": \"992\",\"name\": \"Tajikistan\"},"
			+ "{\"code\": \"tz\",\"phoneCode\": \"255\",\"name\": \"Tanzania, United Republic Of\"},"
			+ "{\"code\": \"th\",\"phoneCode\": \"66\",\"name\": \"Thailand\"},"
			+ "{\"code\": \"tg\",\"phoneCode\": \"228\",\"name\": \"Togo\"},"
			+ "{\"code\": \"tk\",\"phoneCode\": \"690\",\"name\": \"Tokelau\"},"
			+ "{\"code\": \"to\",\"phoneCode\": \"676\",\"name\": \"Tonga\"},"
			+ "{\"code\": \"tn\",\"phoneCode\": \"216\",\"name\": \"Tunisia\"},"
			+ "{\"code\": \"tr\",\"phoneCode\": \"90\",\"name\": \"Turkey\"},"
			+ "{\"code\": \"tm\",\"phoneCode\": \"993\",\"name\": \"Turkmenistan\"},"
			+ "{\"code\": \"tv\",\"phoneCode\": \"688\",\"name\": \"Tuvalu\"},"
			+ "{\"code\": \"ae\",\"phoneCode\": \"971\",\"name\": \"United Arab Emirates\"},"
			+ "{\"code\": \"ug\",\"phoneCode\": \"256\",\"name\": \"Uganda\"},"
			+ "{\"code\": \"gb\",\"phoneCode\": \"44\",\"name\": \"United Kingdom\"},"
			+ "{\"code\": \"ua\",\"phoneCode\": \"380\",\"name\": \"Ukraine\"},"
			+ "{\"code\": \"uy\",\"phoneCode\": \"598\",\"name\": \"Uruguay\"},"
			+ "{\"code\": \"us\",\"phoneCode\": \"1\",\"name\": \"United States\"},"
			+ "{\"code\": \"uz\",\"phoneCode\": \"998\",\"name\": \"Uzbekistan\"},"
			+ "{\"code\": \"vu\",\"phoneCode\": \"678\",\"name\": \"Vanuatu\"},"
			+ "{\"code\": \"va\",\"phoneCode\": \"39\",\"name\": \"Holy See (vatican City State)\"},"
			+ "{\"code\": \"ve\",\"phoneCode\": \"58\",\"name\": \"Venezuela, Bolivarian Republic Of\"},"
			+ "{\"code\": \"vn\",\"phoneCode\": \"84\",\"name\": \"Viet Nam\"},"
			+ "{\"code\": \"wf\",\"phoneCode\": \"681\",\"name\": \"Wallis And Futuna\"},"
			+ "{\"code\": \"ye\",\"phoneCode\": \"967\",\"name\": \"Yemen\"},"
			+ "{\"code\": \"zm\",\"phoneCode\": \"260\",\"name\": \"Zambia\"},"
			+ "{\"code\": \"zw\",\"phoneCode\": \"263\",\"name\": \"Zimbabwe\"}]";

	public static final Pattern emailPattern = Pattern
			.compile(
					"^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
					Pattern.CASE_INSENSITIVE);
	/**
	 * An optional leading + followed by 5 to 25 digits and nothing else; "+4412345" passes and "44
	 * 123" fails on the space.
	 */
	public static final Pattern phonePattern = Pattern
			.compile("^([\\+]?(\\d){5,25})$");
	/**
	 * A name must contain at least one letter. It may start with digit or _.:- groups, each
	 * optionally followed by whitespace, then a letter run, then letters, digits, those marks, or
	 * single whitespace before another group. "2 Fast" and "John Smith" pass; "123" fails for lack
	 * of a letter, and "John  Smith" fails on the double space.
	 */
	public static final Pattern namePattern = Pattern
			.compile("^([0-9_.:-]|([0-9_.:-]+\\s))*[A-Za-z]+([A-Za-z0-9_.:-]|(\\s[A-Za-z0-9_.:-]+))*$");
	public static final Pattern ipAddressPattern = Pattern.compile(
			"^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5]))$",
			Pattern.CASE_INSENSITIVE);
	/**
	 * One or more ASCII digits and nothing else; for the port, "5060" passes and "50a" fails, and
	 * no numeric size is enforced.
	 */
	public static final Pattern digitsPattern = Pattern.compile("^\\d+$",
			Pattern.CASE_INSENSITIVE);
	public static final Pattern brandPattern = Pattern
			.compile("^([0-9_\\.:\\-`~\\!@#\\$%\\^&\\(\\)\\{\\}\\[\\]<>\\|\\?\\,;\\+" +
					"\\=\\*/]|([0-9_\\.:\\-`~\\!@#\\$%\\^&\\(\\)\\{\\}\\[\\]<>\\|\\?\\,;\\+" +
					"\\=\\*/]+\\s))*[A-Za-z]+([A-Za-z0-9_\\.:\\-`~\\!@#\\$%\\^&\\(\\)\\{\\}" +
					"\\[\\]<>\\|\\?\\,;\\+\\=\\*/]|(\\s[A-Za-z0-9_\\.:\\-`~\\!@#\\$%\\^&" +
					"\\(\\)\\{\\}\\[\\]<>\\|\\?\\,;\\+\\=\\*/]+))*$");	

	// Expects the 14 values in the order passed by onClick: user details first, then demo details.
	public static JSONObject buildRequestJson(String ... data) throws JSONException {
		// Indexes 0 to 4 fill the user part; fewer than 14 values throws
		// ArrayIndexOutOfBoundsException when a missing index is read.
		JSONObject userDetails = new JSONObject();
		userDetails.put("username", data[0]);
		userDetails.put("email", data[1]);
		userDetails.put("password", data[2]);
		userDetails.put("phone_number", data[3]);
		userDetails.put("skype_id", data[4]);

		// Dialer settings come from indexes 5 to 13; footer is always sent as an empty string.
		JSONObject demoDetails = new JSONObject();
		demoDetails.put("dialer_name", data[5]);
		demoDetails.put("sip_ip", data[6]);
		demoDetails.put("sip_port", data[7]);
		demoDetails.put("balance_url", data[8]);
		// An empty IVR value is sent as "0", and any other text goes through unchanged, so "3"
		// stays "3"; a null at index 9 would throw, since equals is called on it.
		demoDetails.put("ivr", data[9].equals("") ? "0" : data[9]);
		demoDetails.put("test_pin", data[10]);
		demoDetails.put("test_pass", data[11]);
		demoDetails.put("request_imei", data[12]);
		demoDetails.put("agent", data[13]);
		demoDetails.put("footer", "");

		// The two parts nest under the userdetails and demodetails keys of one object, which is
		// what the caller receives.
		JSONObject requestJson = new JSONObject();
		requestJson.put("userdetails", userDetails);
		requestJson.put("demodetails", demoDetails);
		// The request is written to the debug log without the password and test pass.
		JSONObject loggedJson = new JSONObject(requestJson.toString());
		loggedJson.getJSONObject("userdetails").remove("password");
		loggedJson.getJSONObject("demodetails").remove("test_pass");
		Log.d("Request", loggedJson.toString());
		return requestJson;
	}
	
	/**
	 * Forgets the alert that was just dismissed, as showAlert does.
	 */
	static void resetFormState(final DemoActivity activity) {
		// Only drops the reference and dismisses nothing, so the next showAlert will not try to
		// dismiss the old dialog.
		activity.alertDialog = null;
	}

	/**
	 * Focuses the field before setting the error so the error shows on it; a null msg clears any
	 * earlier error, which validateInput does for each field that passes.
	 */
	public static void showFieldError(final EditText field, final String msg) {
		field.requestFocus();
		field.setError(msg);
	}

	/**
	 * Checks the fields in a fixed order and returns false at the first failure, so only one field
	 * is marked per attempt; skype, balance URL, IVR, test pin and test pass are not checked. Any
	 * exception raised during the checks shows a "Wrong Input" alert and also returns false.
	 */
	private boolean validateInput() {
		try {
			// Trimmed text is tested, so surrounding spaces never make a name fail; find is used,
			// but the pattern is anchored with ^ and $, so the whole string must match.
			if (nameInput.getText().toString().trim().length() > 0
					&& namePattern.matcher(
							nameInput.getText().toString().trim().toString())
							.find()) {
				showFieldError(nameInput, null);
			} else {
				showFieldError(nameInput, "Invalid name");
				return false;
			}

			if (emailInput.getText().toString().trim().length() > 0
					&& emailPattern
							.matcher(emailInput.getText().toString().trim())
							.find()) {
				showFieldError(emailInput, null);
			} else {
				showFieldError(emailInput, "Invalid email format");
				return false;
			}

			// The password needs only one non-space character after trimming; no pattern is
			// applied.
			if (passwordInput.getText().toString().trim().length() > 0) {
				showFieldError(passwordInput, null);
			} else {
				showFieldError(passwordInput, "Password length cannot be zero");
				return false;
			}

			// The length test counts characters of the trimmed text, including a leading +, and
			// the pattern then needs at least 5 digits, so "+1234" passes the length test but
			// fails the pattern.
			if (mobileInput.getText().toString().trim().length() >= 5
					&& phonePattern.matcher(
							mobileInput.getText().toString().trim()).find()) {
				showFieldError(mobileInput, null);
			} else {
				showFieldError(mobileInput, "Invalid phone number");
				return false;
			}
			// An empty brand is refused in the else branch with the same message as a malformed
			// one.
			if (brandInput.getText().toString().trim().length() > 0) {
				final String brand = brandInput.getText().toString().trim();
				// Writes the trimmed brand to the error-level log before matching.
				Log.e("Brand","" +brand);
				if (brandPattern.matcher(brand).find()) {
					showFieldError(brandInput, null);
				} else {
					showFieldError(brandInput, "Invalid brand name");
					return false;
				}
			} else {
				showFieldError(brandInput, "Invalid brand name");
				return false;
			}

			// The switch address must be a literal IPv4 address, so a host name such as
			// "sip.example.org" is refused.
			if (switchIpInput.getText().toString().trim().length() > 0
					&& ipAddressPattern.matcher(
							switchIpInput.getText().toString().trim()).find()) {
				showFieldError(switchIpInput, null);
			} else {
				showFieldError(switchIpInput, "Invalid ip address");
				return false;
			}
			// The port accepts any run of digits after trimming, so "5060" passes and "0" passes
			// as well.
			if (switchPortInput.getText().toString().trim().length() > 0
					&& digitsPattern.matcher(
							switchPortInput.getText().toString().trim()).find()) {
				showFieldError(switchPortInput, null);
			} else {
				showFieldError(switchPortInput, "Invalid ip port");
				return false;
			}
		} catch (final Exception e) {
			showAlert("Error", "Wrong Input");
			return false;
		}
		return true;
	}

	/**
	 * Dismisses and forgets any alert already tracked before building a new one, so at most one
	 * alert from this activity is tracked at a time. The Ok button's listener receives this
	 * activity and the title.
	 */
	public final void showAlert(final String title, final String message) {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(DemoActivity.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DismissClickListener(this, title));
		alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Handles the save and cancel button ids; any other view id falls to default and does nothing.
	 */
	public void onClick(View target) {
		switch (target.getId()) {
		case R.id.demoSave:
			// Hides the soft keyboard through the clicked view's window token before the form is
			// checked.
			InputMethodManager mgr = (InputMethodManager) getSystemService(
					DemoActivity.this.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(target.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (validateInput()) {
				try {
					final String name = nameInput.getText().toString().trim(),
							email = emailInput.getText().toString().trim(),
							pass = passwordInput.getText().toString().trim(),
							mobile = mobileInput.getText().toString()  != null ? URLEncoder.encode(mobileInput.getText().toString().trim(), "UTF-8") : "",
							skype = skypeInput.getText().toString().trim(),
							brand = brandInput.getText().toString().trim(),
							switchIp = switchIpInput.getText().toString().trim(),
							switchPort = switchPortInput.getText().toString().trim(),
							 url = balanceUrlInput.getText().toString()  != null ?  URLEncoder.encode(balanceUrlInput.getText().toString().trim(), "UTF-8") : "",
							ivr = ivrInput.getText().toString().trim(),
							testPin = testPinInput.getText().toString().trim(),
							testPass = testPassInput.getText().toString().trim(),
							uid = DeviceInfo.getDeviceId2(),
							appName = getString(R.string.app_name),
							versionName = getPackageManager().getPackageInfo
							(getPackageName(), 0).versionName,
							android_os = Build.VERSION.RELEASE,
							agent = appName + " " + versionName + " - Android " + android_os;

					// The array order matches the indexes buildRequestJson reads: name 0, email 1,
					// pass 2, mobile 3, skype 4, brand 5, switch IP 6, port 7, URL 8, IVR 9, test
					// pin 10, test pass 11, device id 12, agent 13; reordering either side puts
					// values under the wrong keys.
					final RegistrationTask task = new RegistrationTask(this);
					task.execute(new String[] { name, email, pass, mobile, skype, brand,
							switchIp, switchPort, url,
							ivr, testPin, testPass, uid, agent });
				} catch (Exception e) {
				}
			}
			break;

		case R.id.demoCancel:
			// Closes the form without validating or sending anything.
			DemoActivity.this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		// Removes the title bar; it must come before setContentView, because Android rejects
		// window feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(icicle);
		setContentView(R.layout.setting_layout_demo);
		// findViewById returns null for an id missing from the layout, which would only surface
		// later in validateInput or onClick.
		nameInput = (EditText) this.findViewById(R.id.demoName);
		emailInput = (EditText) this.findViewById(R.id.demoEmail);
		passwordInput = (EditText) this.findViewById(R.id.demoPass);
		countrySpinner = (Spinner) this.findViewById(R.id.demoCountry);
		mobileInput = (EditText) this.findViewById(R.id.demoMobile);
		skypeInput = (EditText) this.findViewById(R.id.demoSkype);
		brandInput = (EditText) this.findViewById(R.id.demoBrand);
		switchIpInput = (EditText) this.findViewById(R.id.demoSwitchIp);
		switchPortInput = (EditText) this.findViewById(R.id.demoSwitchPort);
		balanceUrlInput = (EditText) this.findViewById(R.id.demoBalance);
		ivrInput = (EditText) this.findViewById(R.id.demoIvr);
		testPinInput = (EditText) this.findViewById(R.id.demoTestPin);
		testPassInput = (EditText) this.findViewById(R.id.demoTestPass);
		
		try {
			// The map is rebuilt on each onCreate; a parse failure anywhere in this block leaves
			// it partly filled and the spinner without an adapter, since the catch takes no
			// action.
			countryPhoneCodes = new HashMap<String, String>();
			JSONArray countriesArray = new JSONArray(countriesJson);
			JSONObject country;
			for (int i = 0; i < countriesArray.length(); i++) {
				country = countriesArray.getJSONObject(i);
				countryPhoneCodes.put(country.getString("name"), country.getString("phoneCode"));
			}
			// Names are sorted before the placeholder is inserted at index 0, so "Select a
			// country" stays first instead of being sorted among the names; the HashMap key set
			// has no defined order before the sort.
			List<String> countries = new ArrayList<String>(countryPhoneCodes.keySet());
			Collections.sort(countries);
			countries.add(0, "Select a country");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item,
					countries);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			countrySpinner.setAdapter(adapter);
			// getPosition finds the placeholder at index 0, so the spinner starts on it rather
			// than on a country.
			countrySpinner.setSelection(adapter.getPosition("Select a country"));
			// The selection listener is attached after the initial selection is set and receives
			// this activity.
			countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(this));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		// Adds nothing to the default resume behaviour.
		super.onResume();
	}
}
