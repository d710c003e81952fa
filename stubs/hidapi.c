/*
 * STAND-IN for hidapi (libhidapi.so), not the real library: no USB device is touched.
 * hid4java 0.7.0 loads it through JNA (jna.library.path) and it plays the USB-to-I2C dongle
 * behind the hidapi calls that hid4java makes for dongle.Dongle.
 *
 * DONGLE_STUB_DEVICES names a file of attached devices, one "vvvv:pppp" (hex) a line, read at every
 * hid_enumerate; unset, one dongle 16c0:05df is attached. DONGLE_STUB_LOG, when set, names a file
 * that gets one line per command handled: its name and payload bytes.
 * The I2C bus holds one GBTX, a register file of 436 bytes at address GBTX_ADDRESS.
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>

#define MAX_DEVICES 16
#define GBTX_ADDRESS 1
#define GBTX_REGISTERS 436

/* the layout of org.hid4java.jna.HidDeviceInfoStructure */
struct hid_device_info {
	char *path;
	unsigned short vendor_id;
	unsigned short product_id;
	wchar_t *serial_number;
	unsigned short release_number;
	wchar_t *manufacturer_string;
	wchar_t *product_string;
	unsigned short usage_page;
	unsigned short usage;
	int interface_number;
	struct hid_device_info *next;
};

typedef struct { int id; unsigned char reply[64]; } hid_device;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct { unsigned vid, pid; int id; } listed[MAX_DEVICES];
static int listed_count, last_id;

static const unsigned char firmware_version[2] = { 0x01, 0x0d };
static unsigned char gbtx[GBTX_REGISTERS];

static const char *command_name(int cmd) {
	switch (cmd) {
	case 1: return "I2CTRANS"; case 2: return "I2CWRITE"; case 4: return "I2CSCAN";
	case 5: return "I2CCONN"; case 6: return "I2CINIT"; case 100: return "VERSIONGET";
	case 101: return "STATLEDSET"; case 107: return "GOBOOTLOAD"; case 200: return "VTARGETSET";
	case 202: return "BURNFUSE"; case 203: return "IO1SET"; case 205: return "IO2SET";
	case 207: return "VFUSESET"; case 209: return "FUSEPULSE";
	default: return "UNKNOWN";
	}
}

/* Reads the device list again; a device keeps its id (and so its path) while it stays listed. */
static void read_devices(void) {
	unsigned vid[MAX_DEVICES], pid[MAX_DEVICES];
	int count = 0, id[MAX_DEVICES], taken[MAX_DEVICES] = { 0 };
	const char *name = getenv("DONGLE_STUB_DEVICES");
	if (name == NULL) {
		vid[0] = 0x16c0; pid[0] = 0x05df; count = 1;
	} else {
		FILE *file = fopen(name, "r");
		while (file != NULL && count < MAX_DEVICES && fscanf(file, " %x:%x", &vid[count], &pid[count]) == 2)
			count++;
		if (file != NULL) fclose(file);
	}
	for (int i = 0; i < count; i++) {
		id[i] = ++last_id;
		for (int j = 0; j < listed_count; j++) {
			if (!taken[j] && listed[j].vid == vid[i] && listed[j].pid == pid[i]) {
				taken[j] = 1;
				id[i] = listed[j].id;
				break;
			}
		}
	}
	for (int i = 0; i < count; i++) {
		listed[i].vid = vid[i]; listed[i].pid = pid[i]; listed[i].id = id[i];
	}
	listed_count = count;
}

int hid_init(void) { return 0; }

int hid_exit(void) { return 0; }

struct hid_device_info *hid_enumerate(unsigned short vendor_id, unsigned short product_id) {
	struct hid_device_info *first = NULL, **end = &first;
	pthread_mutex_lock(&lock);
	read_devices();
	for (int i = 0; i < listed_count; i++) {
		if ((vendor_id && vendor_id != listed[i].vid) || (product_id && product_id != listed[i].pid))
			continue;
		struct hid_device_info *info = calloc(1, sizeof *info);
		info->path = malloc(32);
		snprintf(info->path, 32, "stand-in-dongle-%d", listed[i].id);
		info->vendor_id = listed[i].vid;
		info->product_id = listed[i].pid;
		*end = info;
		end = &info->next;
	}
	pthread_mutex_unlock(&lock);
	return first;
}

void hid_free_enumeration(struct hid_device_info *devices) {
	while (devices != NULL) {
		struct hid_device_info *next = devices->next;
		free(devices->path);
		free(devices);
		devices = next;
	}
}

hid_device *hid_open_path(const char *path) {
	int id;
	hid_device *device = NULL;
	if (sscanf(path, "stand-in-dongle-%d", &id) != 1) return NULL;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < listed_count; i++) {
		if (listed[i].id == id) {
			device = calloc(1, sizeof *device);
			device->id = id;
		}
	}
	pthread_mutex_unlock(&lock);
	return device;
}

void hid_close(hid_device *device) { free(device); }

const wchar_t *hid_error(hid_device *device) { return NULL; }

int hid_set_nonblocking(hid_device *device, int nonblock) { return 0; }

/* Writes values into the GBTX from register reg on; an address where nothing sits takes nothing. */
static void gbtx_write(int address, int reg, const unsigned char *values, int count) {
	for (int i = 0; address == GBTX_ADDRESS && i < count && reg + i < GBTX_REGISTERS; i++)
		gbtx[reg + i] = values[i];
}

static void gbtx_read(int address, int reg, unsigned char *values, int count) {
	for (int i = 0; i < count; i++)
		values[i] = address == GBTX_ADDRESS && reg + i < GBTX_REGISTERS ? gbtx[reg + i] : 0;
}

/*
 * data: report ID, start byte, command, send length, reply length, payload. The reply is kept for
 * hid_get_feature_report: report ID, start byte, then the reply data.
 */
int hid_send_feature_report(hid_device *device, const unsigned char *data, size_t length) {
	if (length < 5) return -1;
	int cmd = data[2], sent = data[3], wanted = data[4];
	const unsigned char *payload = data + 5;
	unsigned char *reply = device->reply + 2;
	if (sent > (int) length - 5) sent = (int) length - 5;
	if (wanted > (int) sizeof device->reply - 2) wanted = sizeof device->reply - 2;

	pthread_mutex_lock(&lock);
	memset(device->reply, 0, sizeof device->reply);
	device->reply[0] = data[0];
	device->reply[1] = data[1];
	const char *log_name = getenv("DONGLE_STUB_LOG");
	FILE *log = log_name != NULL ? fopen(log_name, "a") : NULL;
	if (log != NULL) {
		fprintf(log, "%s", command_name(cmd));
		for (int i = 0; i < sent; i++) fprintf(log, " %02x", payload[i]);
		fprintf(log, "\n");
		fclose(log);
	}
	int reg = sent >= 3 ? payload[1] | payload[2] << 8 : 0;
	switch (cmd) {
	case 1: /* I2CTRANS: address, register low, register high, values to write; then read */
		if (sent >= 3) {
			gbtx_write(payload[0], reg, payload + 3, sent - 3);
			gbtx_read(payload[0], reg, reply, wanted);
		}
		break;
	case 2: /* I2CWRITE */
		if (sent >= 3) gbtx_write(payload[0], reg, payload + 3, sent - 3);
		break;
	case 4: /* I2CSCAN: first, last; answers the count, then the addresses */
		if (sent >= 2 && payload[0] <= GBTX_ADDRESS && GBTX_ADDRESS <= payload[1]) {
			reply[0] = 1;
			reply[1] = GBTX_ADDRESS;
		}
		break;
	case 100: /* VERSIONGET */
		memcpy(reply, firmware_version, sizeof firmware_version);
		break;
	default: /* the setters (I2CCONN, I2CINIT, STATLEDSET, GOBOOTLOAD, VTARGETSET, ...): acknowledged only */
		break;
	}
	pthread_mutex_unlock(&lock);
	return (int) length;
}

int hid_get_feature_report(hid_device *device, unsigned char *data, size_t length) {
	if (length > sizeof device->reply) length = sizeof device->reply;
	memcpy(data, device->reply, length);
	return (int) length;
}
