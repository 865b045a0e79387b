/*
 * Stand-in for the game process San13_tc.exe: not the game, only the memory the trainer reads and
 * writes, at the offsets from the image base (the start of the first mapping) that San13Window uses.
 * It reads lines on standard input:
 *   play                  a game is in progress (flag 1)
 *   menu                  no game is in progress (flag 0)
 *   add SURNAME GIVEN     a created character, typed in UTF-8, stored as BIG5 in the next empty record
 * and prints the player's character slot at start and each time it changes.
 * Build it as a non-PIE program, so that its image starts at a low address that fits in an int.
 */
#include <iconv.h>
#include <poll.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define PLAYER 0x19DD710      /* the player's slot, then the game-in-progress flag: two ints */
#define CREATED 0x1E3BE8E     /* up to 20 created characters, 1060 bytes apart */
#define RECORD 1060
#define RECORDS 20

extern char __executable_start[];
/* Holds both places: the image starts a few pages below it. */
static char memory[CREATED + RECORDS * RECORD] __attribute__((used));

static void to_big5(const char *utf8, char *big5, size_t size) {
    iconv_t cd = iconv_open("BIG5", "UTF-8");
    char *in = (char *) utf8;
    size_t in_left = strlen(utf8);
    iconv(cd, &in, &in_left, &big5, &size);
    iconv_close(cd);
}

static void add(const char *surname, const char *given) {
    for (int i = 0; i < RECORDS; i++) {
        char *record = __executable_start + CREATED + i * RECORD;
        if (record[0] == 0) {
            to_big5(surname, record, 4);
            to_big5(given, record + 5, 4);
            return;
        }
    }
}

int main(void) {
    int *player = (int *) (__executable_start + PLAYER);
    int slot = *player, input = 1;
    char line[256], surname[64], given[64];
    setvbuf(stdin, NULL, _IONBF, 0);  /* so that poll sees each line that fgets has not read */
    printf("slot %d\n", slot);
    fflush(stdout);
    for (;;) {
        struct pollfd in = {STDIN_FILENO, POLLIN, 0};
        if (input && poll(&in, 1, 100) > 0) {
            if (fgets(line, sizeof line, stdin) == NULL)
                input = 0;  /* standard input has ended: go on running */
            else if (strncmp(line, "play", 4) == 0)
                player[1] = 1;
            else if (strncmp(line, "menu", 4) == 0)
                player[1] = 0;
            else if (sscanf(line, "add %63s %63s", surname, given) == 2)
                add(surname, given);
        } else if (!input)
            usleep(100000);
        if (*player != slot) {
            slot = *player;
            printf("slot %d\n", slot);
            fflush(stdout);
        }
    }
}
