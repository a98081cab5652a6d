/*
 * Stand-in for the native game engine libhundred: not the games themselves, only plain state behind
 * every native method of com.obvovel.Games101.HundredRenderer, so that the Java side runs. Each call
 * that changes state prints one line starting with "engine:".
 *
 * The menu is twelve equal rows of the game area, top to bottom: play game 1, free points, buy packs
 * 1-5, rate, our page, invite code, next language, support mail. In a game a tap scores a point.
 * Once nativeInit has loaded, the engine raises flag 55 a single time, which hides the splash.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FN(type, name) JNIEXPORT type JNICALL Java_com_obvovel_Games101_HundredRenderer_##name

#define QUEUE_SIZE 32
#define CMD_SOUND 0
#define CMD_MUSIC 3

static struct { int cmd; int param; const char *name; } queue[QUEUE_SIZE];
static int queue_head = 0, queue_count = 0;

static int initialised = 0, language = 0, in_game = 0, current_game = 0, paused = 0;
static int width = 0, height = 0, game_height = 0, flag = 0, points = 0, score = 0, notify = 0;
static int connection = 0, amazon = 0, offer_type = 0;
static long clock_ms = 0, offer_time = 0;
static char device_id[128] = "";

static const char *texts[][2] = {
	{"strMissText1", "We miss you! Come back and play."},
	{"strMissText2", "New records are waiting for you."},
	{"strMissText3", "%d games are still waiting for you."},
	{"strMissText4", "Your games miss you. Play again!"},
	{"strOfferText1", "Special offer: more points for less."},
	{"strOfferText2", "The special offer ends soon."},
	{"strOfferText3", "Last chance for the special offer."},
	{"strPlayText", "Play now"},
	{"strTitleText", "101 in 1 Games"},
	{"strInviteTitle", "Invite code"},
	{"strInviteText", "Enter your friend's invite code:"},
	{"strOK", "OK"},
	{"strCancel", "Cancel"},
	{"strMailSubject", "Support request"},
	{"strMailBody", "Please describe your problem:"},
};

static void log_line(const char *text, long a, long b)
{
	printf("engine: %s %ld %ld\n", text, a, b);
	fflush(stdout);
}

static void push(int cmd, const char *name)
{
	if (queue_count < QUEUE_SIZE)
	{
		int i = (queue_head + queue_count++) % QUEUE_SIZE;
		queue[i].cmd = cmd;
		queue[i].param = 0;
		queue[i].name = name;
	}
}

static void enter_game(int game)
{
	in_game = 1;
	current_game = game;
	score = 0;
	push(CMD_MUSIC, "game.wav");
	log_line("game", game, 0);
}

static void enter_menu(void)
{
	in_game = 0;
	push(CMD_MUSIC, "menu.wav");
	log_line("menu", current_game, score);
}

FN(void, nativeInit)(JNIEnv *env, jclass cls, jstring source, jstring output, jint screen_width, jint lang)
{
	initialised = 1;
	language = lang;
	width = screen_width;
	in_game = 0;
	push(CMD_MUSIC, "menu.wav");
	log_line("init language, width", lang, screen_width);
	/* loading is done: the first frame reads flag 55, which ends the splash */
	flag = 55;
	log_line("loaded, flag", flag, 0);
}

FN(void, nativeResize)(JNIEnv *env, jclass cls, jint w, jint h, jint gh)
{
	width = w;
	height = h;
	game_height = gh;
	printf("engine: resize %d %d %d\n", w, h, gh);
	fflush(stdout);
}

FN(void, nativeRender)(JNIEnv *env, jclass cls, jint interval) { clock_ms += interval; }

FN(void, nativeTouch)(JNIEnv *env, jclass cls, jint action, jfloat x, jfloat y)
{
	/* 1 is MotionEvent.ACTION_UP */
	if (action != 1 || y < 0 || y >= game_height)
		return;
	push(CMD_SOUND, "click.wav");
	if (in_game)
	{
		score++;
		log_line("score", current_game, score);
		return;
	}
	int row = (int)(y * 12 / game_height);
	static const int flags[12] = {0, 1, 3, 4, 5, 6, 7, 49, 50, 52, 54, 57};
	if (row == 0)
		enter_game(1);
	else
	{
		flag = flags[row];
		if (flag == 54)
		{
			/* the language chain in HundredRenderer numbers 0 to 14 and never uses 8 */
			language = (language + 1) % 15;
			if (language == 8)
				language = 9;
			log_line("language", language, 0);
		}
		log_line("flag", flag, 0);
	}
}

FN(jint, nativeGetTapFreePointsFlag)(JNIEnv *env, jclass cls)
{
	int pending = flag;
	flag = 0;
	return pending;
}

FN(jboolean, nativeGetPlayingFlag)(JNIEnv *env, jclass cls, jboolean back)
{
	if (back && in_game)
		enter_menu();
	return in_game;
}

FN(void, nativeLaunchGame)(JNIEnv *env, jclass cls, jint id) { enter_game(id); }
FN(void, nativeLaunchMenu)(JNIEnv *env, jclass cls) { enter_menu(); }
FN(jboolean, nativeGetInGame)(JNIEnv *env, jclass cls) { return in_game; }
FN(jboolean, nativeGetInMenu)(JNIEnv *env, jclass cls) { return !in_game; }

FN(jint, nativeGetCommand)(JNIEnv *env, jclass cls) { return queue_count ? queue[queue_head].cmd : -1; }
FN(jint, nativeGetParam)(JNIEnv *env, jclass cls) { return queue_count ? queue[queue_head].param : 0; }

FN(jstring, nativeGetName)(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, queue_count ? queue[queue_head].name : "");
}

FN(void, nativeNextCommand)(JNIEnv *env, jclass cls)
{
	if (queue_count)
	{
		queue_head = (queue_head + 1) % QUEUE_SIZE;
		queue_count--;
	}
}

FN(jboolean, nativeAddTapPoints)(JNIEnv *env, jclass cls, jint value)
{
	points += value;
	log_line("points added, total", value, points);
	return JNI_TRUE;
}

FN(jstring, nativeGetTranslation)(JNIEnv *env, jclass cls, jstring word)
{
	const char *key = (*env)->GetStringUTFChars(env, word, NULL);
	jstring text = NULL;
	for (size_t i = 0; i < sizeof(texts) / sizeof(texts[0]) && !text; i++)
		if (!strcmp(key, texts[i][0]))
			text = (*env)->NewStringUTF(env, texts[i][1]);
	(*env)->ReleaseStringUTFChars(env, word, key);
	return text ? text : word;
}

FN(void, nativeSendDeviceID)(JNIEnv *env, jclass cls, jstring id)
{
	const char *chars = id ? (*env)->GetStringUTFChars(env, id, NULL) : NULL;
	snprintf(device_id, sizeof(device_id), "%s", chars ? chars : "");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, id, chars);
	printf("engine: device id %s\n", device_id);
	fflush(stdout);
}

FN(void, nativeSetOffer)(JNIEnv *env, jclass cls, jint type, jlong left_time)
{
	offer_type = type;
	offer_time = left_time;
	log_line("offer", type, left_time);
}

FN(void, nativeInvokeMessage)(JNIEnv *env, jclass cls, jint id, jint message_points)
{
	log_line("message", id, message_points);
}

FN(void, nativeSetConnection)(JNIEnv *env, jclass cls, jboolean on)
{
	connection = on;
	log_line("connection", on, 0);
}

FN(void, nativeAddNotify)(JNIEnv *env, jclass cls)
{
	notify++;
	log_line("notify", notify, 0);
}

FN(void, nativeProcessActivation)(JNIEnv *env, jclass cls)
{
	paused = 0;
	log_line("activation", 0, 0);
}

FN(void, nativePause)(JNIEnv *env, jclass cls)
{
	paused = 1;
	log_line("pause", 0, 0);
}

FN(void, nativeSetAmazon)(JNIEnv *env, jclass cls, jboolean show)
{
	amazon = show;
	log_line("amazon", show, 0);
}

FN(jboolean, nativeGetPaused)(JNIEnv *env, jclass cls) { return paused; }
FN(jboolean, nativeIsEngineInit)(JNIEnv *env, jclass cls) { return initialised; }
FN(jint, nativeGetTotalGames)(JNIEnv *env, jclass cls) { return 101; }
FN(jint, nativeGetUnlockedGames)(JNIEnv *env, jclass cls) { return 101; }
FN(jint, nativeGetCompletedGames)(JNIEnv *env, jclass cls) { return 0; }
FN(jint, nativeGetCurrentGame)(JNIEnv *env, jclass cls) { return current_game; }
FN(jint, nativeGetSelectedGame)(JNIEnv *env, jclass cls) { return current_game; }
FN(jint, nativeGetMenuState)(JNIEnv *env, jclass cls) { return in_game; }
FN(jint, nativeGetAchievementId)(JNIEnv *env, jclass cls) { return 0; }
FN(jfloat, nativeGetAchievementPercentage)(JNIEnv *env, jclass cls) { return 0; }
FN(jint, nativeGetTotalPoints)(JNIEnv *env, jclass cls) { return points; }
FN(jint, nativeGetGameScore)(JNIEnv *env, jclass cls) { return score; }
FN(jint, nativeGetLanguage)(JNIEnv *env, jclass cls) { return language; }
FN(jint, nativeGetNotify)(JNIEnv *env, jclass cls) { return notify; }
FN(jboolean, nativeGetShowOffers)(JNIEnv *env, jclass cls) { return JNI_TRUE; }
FN(jboolean, nativeGetShowAmazon)(JNIEnv *env, jclass cls) { return JNI_FALSE; }

FN(jstring, nativeGetGameName)(JNIEnv *env, jclass cls)
{
	char name[32];
	snprintf(name, sizeof(name), "Game %d", current_game);
	return (*env)->NewStringUTF(env, name);
}
