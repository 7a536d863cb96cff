/*
 * Stand-in for the optimization engine's native library, which this project cannot have: a plain
 * C/JNI replacement for Task's natives. The linear part of a problem lives in a GLPK glp_prob and
 * GLPK does the solving; quadratic terms, cones and SCeval data are stored and read back, but
 * optimize refuses them. Indices are 0-based on the Java side; codes are listed in README.md.
 */
#include <ctype.h>
#include <float.h>
#include <limits.h>
#include <math.h>
#include <setjmp.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <glpk.h>
#include "privelix_Task.h"

typedef struct { int k, i, j; double v; } Q;	/* quadratic term, i >= j; k -1: objective */
typedef struct { int ct, n, *mem; double par; char name[256]; } K;	/* cone */
typedef struct { int def, pro, sta, m, n, *sk[2]; double *v[8]; } S;	/* items: xc xx y slc suc slx sux snx */
#define NP 10
typedef struct {
	glp_prob *lp;
	jobject o;		/* the Task object of the running call */
	int att[4], prog, nq, nk, nb, mx[5], *pri, *dir, iinf[2], it0, it;
	FILE *f[4];
	Q *q; K *k; S s[3];
	void **sc;
	double p[NP], dinf[2], st0, st;
	char sv[NP][256], sum[300];
} T;

/* The stand-in's parameters: name, type (0 int, 1 double, 2 string), default and range. */
static const struct { const char *n; int ty; double def, lo, hi; } P[NP] = {
	{"msg_lev", 0, GLP_MSG_ALL, 0, 4}, {"presolve", 0, 0, 0, 1}, {"it_lim", 0, INT_MAX, 0, INT_MAX},
	{"tm_lim", 0, INT_MAX, 0, INT_MAX}, {"interior", 0, 0, 0, 1}, {"tol_bnd", 1, 1e-7, 0, 1},
	{"tol_dj", 1, 1e-7, 0, 1}, {"mip_gap", 1, 0, 0, DBL_MAX}, {"tol_int", 1, 1e-5, 0, 1}, {"param_file", 2}};
static const char *const IN[2][2] = {{"opt_time", "primal_obj"}, {"sim_iter", "mip_nodes"}};
static const char *const IT[8] = {"xc", "xx", "y", "slc", "suc", "slx", "sux", "snx"};
/* The named codes: the string conversions and getsymbcon walk this one table. */
static const struct { const char *n; int v; } CD[] = {
	{"ACC_CON", 0}, {"ACC_VAR", 1}, {"NAME_CON", 0}, {"NAME_VAR", 1}, {"NAME_CONE", 2},
	{"BK_FR", 1}, {"BK_LO", 2}, {"BK_UP", 3}, {"BK_RA", 4}, {"BK_FX", 5}, {"OBJ_MIN", 1}, {"OBJ_MAX", 2},
	{"VAR_CONT", 1}, {"VAR_INT", 2}, {"SK_UNK", 0}, {"SK_BS", 1}, {"SK_NL", 2}, {"SK_NU", 3}, {"SK_NF", 4},
	{"SK_NS", 5}, {"STA_UNKNOWN", 0}, {"STA_UNDEF", 1}, {"STA_FEAS", 2}, {"STA_INFEAS", 3},
	{"STA_NOFEAS", 4}, {"STA_OPT", 5}, {"STA_UNBND", 6}, {"SOL_BAS", 0}, {"SOL_ITR", 1}, {"SOL_ITG", 2},
	{"ITEM_XC", 0}, {"ITEM_XX", 1}, {"ITEM_Y", 2}, {"ITEM_SLC", 3}, {"ITEM_SUC", 4}, {"ITEM_SLX", 5},
	{"ITEM_SUX", 6}, {"ITEM_SNX", 7}, {"PRO_LO", 0}, {"PRO_MIP", 1}, {"PRO_QO", 2}, {"PRO_CONIC", 3},
	{"CT_QUAD", 0}, {"CT_RQUAD", 1}, {"PAR_INT", 0}, {"PAR_DOU", 1}, {"PAR_STR", 2}, {"INF_DOU", 0},
	{"INF_INT", 1}, {"BRANCH_FREE", 0}, {"BRANCH_DOWN", 1}, {"BRANCH_UP", 2}};
#define NCD (int)(sizeof CD / sizeof *CD)
#define DIM(k, m, n) (0xE2 >> (k) & 1 ? (n) : (m))

/* Per thread: where an error jumps to, the call's scratch memory, its name and JNIEnv. */
static __thread struct { jmp_buf *j; void *tmp; const char *f; JNIEnv *e; } X;
#define JN(f, ...) (*X.e)->f(X.e __VA_OPT__(,) __VA_ARGS__)
#define N(f, ...) JNIEXPORT void JNICALL Java_privelix_Task_##f(JNIEnv *e, jobject o, ##__VA_ARGS__)
#define B jmp_buf jb; if (setjmp(jb)) return; T *t = go(e, o, &jb, __func__ + 19, 1); (void)t
#define BL jmp_buf jb; if (setjmp(jb)) return; T *t = go(e, o, &jb, __func__ + 19, 0)
#define H T *t = (T *)(intptr_t)h; if (!t) return
#define M glp_get_num_rows(t->lp)
#define NV glp_get_num_cols(t->lp)
#define ALE "privelix/ArrayLengthException"
#define OUT(a, v, n) _Generic((v), double *: pd, default: pi)(a, v, n, #a)
#define O1(a, x) do { __typeof__(x) v_ = (x); OUT(a, &v_, 1); } while (0)
#define EQ(n, a) len(al(a) == (n), #a)

static void fre(void)
{
	while (X.tmp) { void **p = X.tmp; X.tmp = *p; free(p); }
}

/* Scratch memory, zeroed, freed at the thread's next call. */
static void *tm(size_t n)
{
	void **p = calloc(1, n + 16);
	*p = X.tmp; X.tmp = p;
	return p + 2;
}

static void *cp(const void *p, size_t n)
{
	return n ? memcpy(malloc(n), p, n) : 0;
}

static void die(int warn, const char *fmt, ...)
{
	char m[400]; va_list a;
	int k = snprintf(m, 200, "%s: ", X.f);
	va_start(a, fmt); vsnprintf(m + k, sizeof m - k, fmt, a); va_end(a);
	JN(ThrowNew, JN(FindClass, warn ? "privelix/Warning" : "privelix/Error"), m);
	longjmp(*X.j, 1);
}
#define err(...) die(0, __VA_ARGS__)

/* Throws ArrayLengthException or ArrayIndexException(call, argument). */
static void die2(const char *cls, const char *arg)
{
	jclass c = JN(FindClass, cls);
	JN(Throw, JN(NewObject, c, JN(GetMethodID, c, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V"),
		JN(NewStringUTF, X.f), JN(NewStringUTF, arg)));
	longjmp(*X.j, 1);
}

static void len(int ok, const char *arg)
{
	if (!ok) die2(ALE, arg);
}

/* Checks 0 <= i < n and gives GLPK's 1-based index. */
static int ix(int i, int n)
{
	if (i < 0 || i >= n) err("index %d out of range 0..%d", i, n - 1);
	return i + 1;
}

static void rng(int first, int last, int n)
{
	if (first < 0 || last > n || first > last) err("range %d..%d out of 0..%d", first, last, n);
}

static int ac(int a)
{
	if (a & ~1) err("accmode %d unknown", a);
	return a;
}

static int cnt(T *t, int a)
{
	return ac(a) ? NV : M;
}

static int al(jarray a)
{
	return a ? JN(GetArrayLength, a) : 0;
}

static int *gi(jintArray a)
{
	int n = al(a), *p = tm(4 * n + 4);
	if (n) JN(GetIntArrayRegion, a, 0, n, p);
	return p;
}

static double *gd(jdoubleArray a)
{
	int n = al(a); double *p = tm(8 * n + 8);
	if (n) JN(GetDoubleArrayRegion, a, 0, n, p);
	return p;
}

static void pi(jintArray a, int *v, int n, const char *nm)
{
	if (!a) return;
	len(al(a) >= n, nm);
	if (n) JN(SetIntArrayRegion, a, 0, n, v);
}

static void pd(jdoubleArray a, double *v, int n, const char *nm)
{
	if (!a) return;
	len(al(a) >= n, nm);
	if (n) JN(SetDoubleArrayRegion, a, 0, n, v);
}

static char *gs(jstring s)
{
	if (!s) err("null string");
	const char *c = JN(GetStringUTFChars, s, 0);
	char *p = strcpy(tm(strlen(c) + 1), c);
	JN(ReleaseStringUTFChars, s, c);
	return p;
}

/* Replaces the content of a StringBuffer. */
static void sb(jobject b, const char *s)
{
	if (!b) err("null StringBuffer");
	jclass c = JN(GetObjectClass, b);
	JN(CallVoidMethod, b, JN(GetMethodID, c, "setLength", "(I)V"), 0);
	JN(CallObjectMethod, b, JN(GetMethodID, c, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;"),
		JN(NewStringUTF, s));
}

/* Calls Task's stream_func(w, s), or progress_func(w) when s is null, keeping this call's state. A
 * Java exception jumps out of the call, or from inside GLPK stops what follows. */
static int back(T *t, int w, const char *s, int inside)
{
	__typeof__(X) x = X; jobject o = t->o; int r = 0;
	X.tmp = 0;
	jstring js = s ? JN(NewStringUTF, s) : 0;
	jclass c = JN(GetObjectClass, o);
	if (s) JN(CallVoidMethod, o, JN(GetMethodID, c, "stream_func", "(ILjava/lang/String;)V"), w, js);
	else r = JN(CallIntMethod, o, JN(GetMethodID, c, "progress_func", "(I)I"), w);
	fre(); X = x; t->o = o;
	JN(DeleteLocalRef, c);
	if (js) JN(DeleteLocalRef, js);
	if (JN(ExceptionCheck) && !inside) longjmp(*X.j, 1);
	return r || JN(ExceptionCheck);
}

static void pend(void)
{
	if (JN(ExceptionCheck)) longjmp(*X.j, 1);
}

/* Text for stream w: to its linked file, and to the Task while w is attached. */
static void put(T *t, int w, const char *m, int inside)
{
	if (t->f[w]) fputs(m, t->f[w]), fflush(t->f[w]);
	if (t->att[w] && !JN(ExceptionCheck)) back(t, w, m, inside);
}

static void say(T *t, int w, const char *fmt, ...)
{
	char m[1000]; va_list a;
	va_start(a, fmt); vsnprintf(m, sizeof m, fmt, a); va_end(a);
	put(t, w, m, 0);
}

/* GLPK's terminal output is text for stream 0. */
static int hook(void *t, const char *s)
{
	put(t, 0, s, 1);
	return 1;
}

static int prog(T *t, int phase, int inside)
{
	return t->prog ? back(t, phase, 0, inside) : 0;
}

/* The stand-in task of a Task object, through Task's private get(). */
static T *tk(jobject o)
{
	T *t = o ? (T *)(intptr_t)JN(CallLongMethod, o, JN(GetMethodID, JN(GetObjectClass, o), "get", "()J")) : 0;
	if (!t) err("the task is deleted");
	return t;
}

static T *go(JNIEnv *e, jobject o, jmp_buf *j, const char *f, int own)
{
	X.e = e; X.j = j; X.f = f;
	fre();
	T *t = tk(o);
	if (own) t->o = o, glp_term_hook(hook, t);
	return t;
}

static void defaults(T *t)
{
	for (int i = 0; i < NP; i++) t->p[i] = P[i].def, t->sv[i][0] = 0;
}

static S *snew(T *t, int w, int m, int n)
{
	S *s = &t->s[w]; int k;
	for (k = 0; k < 2; k++) free(s->sk[k]), s->sk[k] = calloc(k ? n + 1 : m + 1, sizeof(int));
	for (k = 0; k < 8; k++) free(s->v[k]), s->v[k] = calloc(DIM(k, m, n) + 1, sizeof(double));
	s->m = m; s->n = n; s->def = 1; s->pro = s->sta = 0;
	return s;
}

static int ws(int w)
{
	if (w < 0 || w > 2) err("solution %d unknown", w);
	return w;
}

static S *sol(T *t, int w)
{
	if (!t->s[ws(w)].def) err("solution %d is not defined", w);
	return &t->s[w];
}

static void clear(T *t)
{
	for (int i = 0; i < t->nk; i++) free(t->k[i].mem);
	t->nq = t->nk = t->nb = 0;
	for (int w = 0; w < 3; w++) t->s[w].def = 0;
}

JNIEXPORT jlong JNICALL Java_privelix_Task_createTask(JNIEnv *e, jobject o, jobject env, jint m, jint n)
{
	T *t = calloc(1, sizeof *t);
	t->lp = glp_create_prob(); t->mx[0] = m; t->mx[1] = n;
	defaults(t);
	return (intptr_t)t;
}

static void del(T *t)
{
	clear(t);
	for (int w = 0; w < 4; w++) if (t->f[w]) fclose(t->f[w]);
	for (int w = 0; w < 3; w++) for (int k = 0; k < 10; k++) free(k < 2 ? (void *)t->s[w].sk[k] : t->s[w].v[k - 2]);
	free(t->q); free(t->k); free(t->pri); free(t->dir);
	glp_term_hook(0, 0);
	glp_delete_prob(t->lp); free(t);
}

N(deleteTask, jlong h) { H; del(t); }

N(attachStream, jlong h, jint w) { H; t->att[w] = 1; }
N(detachStream, jlong h, jint w) { H; if (w >= 0 && w < 4) t->att[w] = 0; }
N(attachProgress, jlong h) { H; t->prog = 1; }
N(detachProgress, jlong h) { H; t->prog = 0; }

JNIEXPORT jlong JNICALL Java_privelix_Task__1_1putSCeval(JNIEnv *e, jobject o, jlong h, jintArray a0, jintArray a1,
	jdoubleArray a2, jdoubleArray a3, jdoubleArray a4, jintArray a5, jintArray a6, jintArray a7, jdoubleArray a8,
	jdoubleArray a9, jdoubleArray a10)
{
	jarray a[11] = {a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10};
	void **sc = calloc(11, sizeof *sc);
	for (int k = 0; k < 11; k++) if (a[k]) {
		void *p = (*e)->GetPrimitiveArrayCritical(e, a[k], 0);
		sc[k] = cp(p, (*e)->GetArrayLength(e, a[k]) * (0x71C >> k & 1 ? 8 : 4));
		(*e)->ReleasePrimitiveArrayCritical(e, a[k], p, JNI_ABORT);
	}
	((T *)(intptr_t)h)->sc = sc;
	return (intptr_t)sc;
}

N(_1_1clearSCeval, jlong h, jlong handle)
{
	void **sc = (void **)(intptr_t)handle;
	for (int k = 0; k < 11; k++) free(sc[k]);
	free(sc);
	((T *)(intptr_t)h)->sc = 0;
}

/* ---- Problem data ---- */

/* Reads row (a 0) or column (a 1) i1 into scratch arrays, 0-based indices. */
static int rd(T *t, int a, int i1, int **ind, double **val)
{
	int o = a ? M : NV, *I = tm(4 * o + 8), n, k; double *V = tm(8 * o + 8);
	n = (a ? glp_get_mat_col : glp_get_mat_row)(t->lp, i1, I, V);
	for (k = 1; k <= n; k++) I[k]--;
	*ind = I + 1; *val = V + 1;
	return n;
}

static int nz(T *t, int a, int i1)
{
	return (a ? glp_get_mat_col : glp_get_mat_row)(t->lp, i1, 0, 0);
}

/* Sets row or column i1 from n entries; with i1 0 only checks them (ie: ArrayIndexException). */
static void setv(T *t, int a, int i1, int n, const int *sub, const double *val, int o, int ie)
{
	int *I = tm(4 * n + 4), *seen = tm(4 * o + 4), k; double *V = tm(8 * n + 8);
	for (k = 0; k < n; k++) {
		if (sub[k] < 0 || sub[k] >= o) ie ? die2("privelix/ArrayIndexException", "asub") : err("index %d out of range", sub[k]);
		if (seen[sub[k]]++) err("index %d twice in one vector", sub[k]);
		I[k + 1] = sub[k] + 1; V[k + 1] = val[k];
	}
	if (i1) (a ? glp_set_mat_col : glp_set_mat_row)(t->lp, i1, n, I, V);
}

/* Sets bounds of row or column i1; with apply 0 only checks the key. */
static void setb(T *t, int a, int i1, int bk, double l, double u, int apply)
{
	if (bk < GLP_FR || bk > GLP_FX) err("bound key %d unknown", bk);
	if (apply) (a ? glp_set_col_bnds : glp_set_row_bnds)(t->lp, i1, bk, l, u);
}

/* Sets bounds by which of them are finite (beyond +-1e30 is infinite). */
static void bnd(glp_prob *lp, int a, int i1, double l, double u)
{
	int f = (l > -1e30) + 2 * (u < 1e30);
	(a ? glp_set_col_bnds : glp_set_row_bnds)(lp, i1, f == 3 ? (l == u ? GLP_FX : GLP_DB) : f == 1 ? GLP_LO : f == 2 ? GLP_UP : GLP_FR, l, u);
}

static double lb(T *t, int a, int i1) { return (a ? glp_get_col_lb : glp_get_row_lb)(t->lp, i1); }
static double ub(T *t, int a, int i1) { return (a ? glp_get_col_ub : glp_get_row_ub)(t->lp, i1); }

/* Appends n rows or columns: pass 0 checks everything, pass 1 changes the task unless check. */
static void add(T *t, int a, int n, int o, double *c, int *bk, double *bl, double *bu, int *pb, int *pe, int *sub, double *val, int ns, int check)
{
	int f = 0, k, p;
	for (p = 0; p < 2 - check; p++) {
		if (p && n) f = (a ? glp_add_cols : glp_add_rows)(t->lp, n);
		for (k = 0; k < n; k++) {
			setb(t, a, f + k, bk[k], bl[k], bu[k], p);
			if (a && p) glp_set_obj_coef(t->lp, f + k, c[k]);
			if (!pb) continue;
			len(pb[k] >= 0 && pb[k] <= pe[k] && pe[k] <= ns, "ptre");
			setv(t, a, p ? f + k : 0, pe[k] - pb[k], sub + pb[k], val + pb[k], o, 1);
		}
	}
}

N(append, jint acc, jint num)
{
	B;
	if (num < 0) err("negative number %d", num);
	if (num) (ac(acc) ? glp_add_cols : glp_add_rows)(t->lp, num);
}

/* Deletes the listed rows or columns (1-based) and renumbers what refers to them. */
static void drop(T *t, int a, int n, int *num)
{
	int o = cnt(t, a), *mp = tm(4 * o + 4), k, j = 0, l = 0;
	for (k = 1; k <= n; k++) mp[num[k] - 1] = 1;
	for (k = 0; k < o; k++) mp[k] = mp[k] ? -1 : j++;
	if (n) (a ? glp_del_cols : glp_del_rows)(t->lp, n, num);
	for (k = 0; k < t->nq; k++) {
		Q q = t->q[k];
		if (a) q.i = mp[q.i], q.j = mp[q.j]; else if (q.k >= 0) q.k = mp[q.k];
		if (q.i >= 0 && q.j >= 0 && q.k >= -1) t->q[l++] = q;
	}
	t->nq = l;
	if (a) {
		for (k = 0; k < t->nk; k++) {
			K *c = &t->k[k];
			for (j = l = 0; j < c->n; j++) if (mp[c->mem[j]] >= 0) c->mem[l++] = mp[c->mem[j]];
			c->n = l;
		}
		for (k = l = 0; k < t->nb; k++) if (mp[k] >= 0) t->pri[l] = t->pri[k], t->dir[l++] = t->dir[k];
		t->nb = l;
	}
	for (k = 0; k < 3; k++) t->s[k].def = 0;
}

N(remove, jint acc, jintArray sub)
{
	B;
	int n = cnt(t, acc), ns = al(sub), *s = gi(sub), *seen = tm(4 * n + 4), *num = tm(4 * ns + 4), k;
	for (k = 0; k < ns; k++) {
		num[k + 1] = ix(s[k], n);
		if (seen[s[k]]++) err("index %d twice", s[k]);
	}
	drop(t, acc, ns, num);
}

N(appendvars, jdoubleArray c, jintArray bkx, jintArray ptrb, jintArray ptre, jdoubleArray blx, jintArray asub,
	jdoubleArray aval, jdoubleArray bux)
{
	B;
	int n = al(c);
	EQ(n, bkx); EQ(n, ptrb); EQ(n, ptre); EQ(n, blx); EQ(n, bux); EQ(al(asub), aval);
	add(t, 1, n, M, gd(c), gi(bkx), gd(blx), gd(bux), gi(ptrb), gi(ptre), gi(asub), gd(aval), al(asub), 0);
}

N(appendcons, jintArray bkc, jintArray ptrb, jintArray ptre, jdoubleArray blc, jintArray asub, jdoubleArray aval,
	jdoubleArray buc)
{
	B;
	int n = al(bkc);
	EQ(n, ptrb); EQ(n, ptre); EQ(n, blc); EQ(n, buc); EQ(al(asub), aval);
	add(t, 0, n, NV, 0, gi(bkc), gd(blc), gd(buc), gi(ptrb), gi(ptre), gi(asub), gd(aval), al(asub), 0);
}

N(inputdata, jint maxnumcon, jint maxnumvar, jdoubleArray c, jdouble cfix, jintArray aptrb, jintArray aptre,
	jintArray asub, jdoubleArray aval, jintArray bkc, jdoubleArray blc, jdoubleArray buc, jintArray bkx,
	jdoubleArray blx, jdoubleArray bux)
{
	B;
	int m = al(bkc), n = al(bkx), d = glp_get_obj_dir(t->lp);
	EQ(m, blc); EQ(m, buc); EQ(n, c); EQ(n, blx); EQ(n, bux); EQ(n, aptrb); EQ(n, aptre); EQ(al(asub), aval);
	add(t, 1, n, m, gd(c), gi(bkx), gd(blx), gd(bux), gi(aptrb), gi(aptre), gi(asub), gd(aval), al(asub), 1);
	add(t, 0, m, 0, 0, gi(bkc), gd(blc), gd(buc), 0, 0, 0, 0, 0, 1);
	glp_erase_prob(t->lp); clear(t);
	glp_set_obj_dir(t->lp, d);
	add(t, 0, m, 0, 0, gi(bkc), gd(blc), gd(buc), 0, 0, 0, 0, 0, 0);
	add(t, 1, n, m, gd(c), gi(bkx), gd(blx), gd(bux), gi(aptrb), gi(aptre), gi(asub), gd(aval), al(asub), 0);
	glp_set_obj_coef(t->lp, 0, cfix);
	t->mx[0] = maxnumcon; t->mx[1] = maxnumvar;
}

static void aij(T *t, int i1, int j, double v)
{
	int *I, n, k; double *V;
	n = rd(t, 0, i1, &I, &V);
	for (k = 0; k < n && I[k] != j; k++);
	I[k] = j; V[k] = v;
	setv(t, 0, i1, n + (k == n), I, V, NV, 0);
}

N(putaij, jint i, jint j, jdouble v)
{
	B;
	ix(j, NV);
	aij(t, ix(i, M), j, v);
}

N(putaijlist, jintArray subi, jintArray subj, jdoubleArray valij)
{
	B;
	int n = al(subi), *I = gi(subi), *J = gi(subj), k; double *V = gd(valij);
	EQ(n, subj); EQ(n, valij);
	for (k = 0; k < n; k++) ix(I[k], M), ix(J[k], NV);
	for (k = 0; k < n; k++) aij(t, I[k] + 1, J[k], V[k]);
}

N(putavec, jint acc, jint i, jintArray subj, jdoubleArray valj)
{
	B;
	EQ(al(subj), valj);
	setv(t, acc, ix(i, cnt(t, acc)), al(subj), gi(subj), gd(valj), cnt(t, !acc), 0);
}

N(putaveclist, jint acc, jintArray sub, jintArray subj, jintArray ptrb, jintArray ptre, jdoubleArray valj)
{
	B;
	int n = cnt(t, acc), ns = al(sub), *s = gi(sub), *J = gi(subj), *b = gi(ptrb), *q = gi(ptre), k, p;
	double *V = gd(valj);
	EQ(ns, ptrb); EQ(ns, ptre); EQ(al(subj), valj);
	for (p = 0; p < 2; p++) for (k = 0; k < ns; k++) {
		int i1 = ix(s[k], n);
		len(b[k] >= 0 && b[k] <= q[k] && q[k] <= al(subj), "ptre");
		setv(t, acc, p ? i1 : 0, q[k] - b[k], J + b[k], V + b[k], cnt(t, !acc), 0);
	}
}

N(getaij, jint i, jint j, jdoubleArray aij)
{
	B;
	int *I, n, k; double *V;
	n = rd(t, 0, ix(i, M), &I, &V);
	ix(j, NV);
	for (k = 0; k < n && I[k] != j; k++);
	O1(aij, k < n ? V[k] : 0.0);
}

N(getavec, jint acc, jint i, jintArray nzi, jintArray subi, jdoubleArray vali)
{
	B;
	int *I, n; double *V;
	n = rd(t, acc, ix(i, cnt(t, acc)), &I, &V);
	O1(nzi, n); OUT(subi, I, n); OUT(vali, V, n);
}

N(getavecnumnz, jint acc, jint i, jintArray numnz)
{
	B;
	O1(numnz, nz(t, acc, ix(i, cnt(t, acc))));
}

N(getaslicenumnz, jint acc, jint first, jint last, jintArray numnz)
{
	B;
	int k, n = 0;
	rng(first, last, cnt(t, acc));
	for (k = first; k < last; k++) n += nz(t, acc, k + 1);
	O1(numnz, n);
}

/* Rows or columns first..last-1 in one list: ptrb/ptre, the major index of each entry, sub, val. */
static int slice(T *t, int a, int first, int last, int **pb, int **pe, int **maj, int **sub, double **val)
{
	int k, n = 0, c, *I; double *V;
	rng(first, last, cnt(t, a));
	for (k = first; k < last; k++) n += nz(t, a, k + 1);
	*pb = tm(4 * (last - first) + 4); *pe = tm(4 * (last - first) + 4);
	*maj = tm(4 * n + 4); *sub = tm(4 * n + 4); *val = tm(8 * n + 8);
	for (n = 0, k = first; k < last; k++) {
		c = rd(t, a, k + 1, &I, &V);
		(*pb)[k - first] = n;
		memcpy(*sub + n, I, 4 * c); memcpy(*val + n, V, 8 * c);
		while (c--) (*maj)[n++] = k;
		(*pe)[k - first] = n;
	}
	return n;
}

N(getaslice, jint acc, jint first, jint last, jintArray ptrb, jintArray ptre, jintArray sub, jintArray nzi,
	jdoubleArray aval)
{
	B;
	int *b, *q, *m, *s, n; double *v;
	n = slice(t, acc, first, last, &b, &q, &m, &s, &v);
	OUT(ptrb, b, last - first); OUT(ptre, q, last - first); OUT(sub, s, n); OUT(aval, v, n); O1(nzi, n);
}

N(getaslicetrip, jint acc, jint first, jint last, jintArray subi, jintArray subj, jintArray val2, jdoubleArray aval)
{
	B;
	int *b, *q, *m, *s, n; double *v;
	n = slice(t, acc, first, last, &b, &q, &m, &s, &v);
	OUT(subi, acc ? s : m, n); OUT(subj, acc ? m : s, n); OUT(aval, v, n); O1(val2, n);
}

N(getapiecenumnz, jint firsti, jint lasti, jint firstj, jint lastj, jintArray numnz)
{
	B;
	int i, k, n = 0, c, *I; double *V;
	rng(firsti, lasti, M); rng(firstj, lastj, NV);
	for (i = firsti; i < lasti; i++)
		for (c = rd(t, 0, i + 1, &I, &V), k = 0; k < c; k++) n += I[k] >= firstj && I[k] < lastj;
	O1(numnz, n);
}

N(getnumanz, jintArray numanz) { B; O1(numanz, glp_get_num_nz(t->lp)); }

N(putbound, jint acc, jint i, jint bk, jdouble bl, jdouble bu)
{
	B;
	setb(t, acc, ix(i, cnt(t, acc)), bk, bl, bu, 1);
}

N(putboundlist, jint acc, jintArray sub, jintArray bk, jdoubleArray bl, jdoubleArray bu)
{
	B;
	int n = al(sub), *s = gi(sub), *k = gi(bk), c = cnt(t, acc), p, i; double *l = gd(bl), *u = gd(bu);
	EQ(n, bk); EQ(n, bl); EQ(n, bu);
	for (p = 0; p < 2; p++) for (i = 0; i < n; i++) setb(t, acc, ix(s[i], c), k[i], l[i], u[i], p);
}

N(putboundslice, jint acc, jint first, jint last, jintArray bk, jdoubleArray bl, jdoubleArray bu)
{
	B;
	int n = last - first, *k = gi(bk), p, i; double *l = gd(bl), *u = gd(bu);
	rng(first, last, cnt(t, acc));
	EQ(n, bk); EQ(n, bl); EQ(n, bu);
	for (p = 0; p < 2; p++) for (i = 0; i < n; i++) setb(t, acc, first + i + 1, k[i], l[i], u[i], p);
}

N(getbound, jint acc, jint i, jintArray bk, jdoubleArray bl, jdoubleArray bu)
{
	B;
	int i1 = ix(i, cnt(t, acc));
	O1(bk, (acc ? glp_get_col_type : glp_get_row_type)(t->lp, i1)); O1(bl, lb(t, acc, i1)); O1(bu, ub(t, acc, i1));
}

N(getboundslice, jint acc, jint first, jint last, jintArray bk, jdoubleArray bl, jdoubleArray bu)
{
	B;
	int n = last - first, *k, i; double *l, *u;
	rng(first, last, cnt(t, acc));
	k = tm(4 * n + 4); l = tm(8 * n + 8); u = tm(8 * n + 8);
	for (i = 0; i < n; i++) {
		k[i] = (acc ? glp_get_col_type : glp_get_row_type)(t->lp, first + i + 1);
		l[i] = lb(t, acc, first + i + 1); u[i] = ub(t, acc, first + i + 1);
	}
	OUT(bk, k, n); OUT(bl, l, n); OUT(bu, u, n);
}

/* dualBounds sets both bounds, else atLower picks the lower or the upper one; +-1e30 is infinite. */
N(chgbound, jint acc, jint i, jint dualBounds, jint atLower, jdouble value)
{
	B;
	int i1 = ix(i, cnt(t, acc)); double l = lb(t, acc, i1), u = ub(t, acc, i1);
	if (dualBounds || atLower) l = value;
	if (dualBounds || !atLower) u = value;
	bnd(t->lp, acc, i1, l, u);
}

N(putcj, jint j, jdouble cj) { B; glp_set_obj_coef(t->lp, ix(j, NV), cj); }
N(putcfix, jdouble cfix) { B; glp_set_obj_coef(t->lp, 0, cfix); }
N(getcfix, jdoubleArray cfix) { B; O1(cfix, glp_get_obj_coef(t->lp, 0)); }

N(putclist, jintArray subj, jdoubleArray valj)
{
	B;
	int n = al(subj), *s = gi(subj), k; double *v = gd(valj);
	EQ(n, valj);
	for (k = 0; k < n; k++) ix(s[k], NV);
	for (k = 0; k < n; k++) glp_set_obj_coef(t->lp, s[k] + 1, v[k]);
}

static double *cs(T *t, int first, int last)
{
	rng(first, last, NV);
	double *v = tm(8 * (last - first) + 8);
	for (int k = first; k < last; k++) v[k - first] = glp_get_obj_coef(t->lp, k + 1);
	return v;
}

N(getc, jdoubleArray c) { B; OUT(c, cs(t, 0, NV), NV); }
N(getcslice, jint first, jint last, jdoubleArray c) { B; OUT(c, cs(t, first, last), last - first); }

N(putobjsense, jint sense)
{
	B;
	if (sense != GLP_MIN && sense != GLP_MAX) err("objective sense %d unknown", sense);
	glp_set_obj_dir(t->lp, sense);
}

N(getobjsense, jintArray sense) { B; O1(sense, glp_get_obj_dir(t->lp)); }

static void vt(T *t, int j, int ty, int apply)
{
	int j1 = ix(j, NV);
	if (ty != GLP_CV && ty != GLP_IV) err("variable type %d unknown", ty);
	if (apply) glp_set_col_kind(t->lp, j1, ty);
}

N(putvartype, jint j, jint vartype) { B; vt(t, j, vartype, 1); }

N(putvartypelist, jintArray subj, jintArray vartype)
{
	B;
	int n = al(subj), *s = gi(subj), *v = gi(vartype), p, k;
	EQ(n, vartype);
	for (p = 0; p < 2; p++) for (k = 0; k < n; k++) vt(t, s[k], v[k], p);
}

static int kind(T *t, int j)
{
	return glp_get_col_kind(t->lp, ix(j, NV)) == GLP_CV ? GLP_CV : GLP_IV;
}

N(getvartype, jint j, jintArray vartype) { B; O1(vartype, kind(t, j)); }

N(getvartypelist, jintArray varid, jintArray vartype)
{
	B;
	int n = al(varid), *s = gi(varid), *v = tm(4 * n + 4), k;
	for (k = 0; k < n; k++) v[k] = kind(t, s[k]);
	OUT(vartype, v, n);
}

N(getnumintvar, jintArray numintvar) { B; O1(numintvar, glp_get_num_int(t->lp)); }
N(getnumcon, jintArray numcon) { B; O1(numcon, M); }
N(getnumvar, jintArray numvar) { B; O1(numvar, NV); }

/* Quadratic terms: k -1 objective, k -2 every constraint. */
static void qdel(T *t, int k)
{
	int l = 0;
	for (int i = 0; i < t->nq; i++) if (!(t->q[i].k == k || (k == -2 && t->q[i].k >= 0))) t->q[l++] = t->q[i];
	t->nq = l;
}

static void qadd(T *t, int k, int i, int j, double v)
{
	t->q = realloc(t->q, (t->nq + 1) * sizeof(Q));
	t->q[t->nq++] = (Q){k, i > j ? i : j, i > j ? j : i, v};
}

/* Replaces the terms of objective (k -1), constraint k, or all constraints (k -2, ks gives each k). */
static void qput(T *t, int k, jintArray ks, jintArray is, jintArray js, jdoubleArray vs)
{
	int n = al(is), *K = gi(ks), *I = gi(is), *J = gi(js), l; double *V = gd(vs);
	EQ(n, js); EQ(n, vs);
	if (k == -2) EQ(n, ks);
	for (l = 0; l < n; l++) ix(I[l], NV), ix(J[l], NV), k == -2 && ix(K[l], M);
	qdel(t, k);
	for (l = 0; l < n; l++) qadd(t, k == -2 ? K[l] : k, I[l], J[l], V[l]);
}

static int qn(T *t, int k)
{
	int n = 0;
	for (int i = 0; i < t->nq; i++) n += t->q[i].k == k;
	return n;
}

static void qget(T *t, int k, jintArray si, jintArray sj, jintArray sk, jintArray numnz, jdoubleArray val)
{
	int n = qn(t, k), *I = tm(4 * n + 4), *J = tm(4 * n + 4), *L = tm(4 * n + 4), l = 0;
	double *V = tm(8 * n + 8);
	for (int i = 0; i < t->nq; i++) if (t->q[i].k == k) I[l] = t->q[i].i, J[l] = t->q[i].j, L[l] = k, V[l++] = t->q[i].v;
	O1(numnz, n); OUT(si, I, n); OUT(sj, J, n); OUT(val, V, n);
	if (k >= 0) OUT(sk, L, n);
}

N(putqobj, jintArray qosubi, jintArray qosubj, jdoubleArray qoval) { B; qput(t, -1, 0, qosubi, qosubj, qoval); }

N(putqobjij, jint i, jint j, jdouble qoval)
{
	B;
	int l = 0, a = i > j ? i : j, b = i > j ? j : i;
	ix(i, NV); ix(j, NV);
	for (int k = 0; k < t->nq; k++) if (t->q[k].k != -1 || t->q[k].i != a || t->q[k].j != b) t->q[l++] = t->q[k];
	t->nq = l;
	qadd(t, -1, i, j, qoval);
}

N(getqobj, jintArray qosubi, jintArray qosubj, jintArray qosubk, jintArray numqonz, jdoubleArray qoval)
{
	B;
	qget(t, -1, qosubi, qosubj, qosubk, numqonz, qoval);
}

N(getqobjij, jint i, jint j, jdoubleArray qoij)
{
	B;
	double v = 0;
	ix(i, NV); ix(j, NV);
	for (int k = 0; k < t->nq; k++)
		if (t->q[k].k == -1 && t->q[k].i == (i > j ? i : j) && t->q[k].j == (i > j ? j : i)) v += t->q[k].v;
	O1(qoij, v);
}

N(getnumqobjnz, jintArray numqonz) { B; O1(numqonz, qn(t, -1)); }
N(putqcon, jintArray qcsubk, jintArray qcsubi, jintArray qcsubj, jdoubleArray qcval) { B; qput(t, -2, qcsubk, qcsubi, qcsubj, qcval); }
N(putqconk, jint k, jintArray qcsubi, jintArray qcsubj, jdoubleArray qcval) { B; ix(k, M); qput(t, k, 0, qcsubi, qcsubj, qcval); }

N(getqconk, jint k, jintArray qcsubi, jintArray qcsubj, jintArray qcsubk, jintArray numqcnz, jdoubleArray qcval)
{
	B;
	ix(k, M);
	qget(t, k, qcsubi, qcsubj, qcsubk, numqcnz, qcval);
}

N(getnumqconnz, jint k, jintArray numq) { B; ix(k, M); O1(numq, qn(t, k)); }

/* Sets cone c from its type, parameter and members, after checking them. */
static void cone(T *t, K *c, int ct, double par, jintArray submem)
{
	int n = al(submem), *m = gi(submem);
	if (ct & ~1) err("cone type %d unknown", ct);
	for (int k = 0; k < n; k++) ix(m[k], NV);
	free(c->mem);
	c->ct = ct; c->par = par; c->n = n; c->mem = cp(m, 4 * n);
}

N(appendcone, jint ct, jdouble conepar, jintArray submem)
{
	B;
	K c = {0};
	cone(t, &c, ct, conepar, submem);
	t->k = realloc(t->k, (t->nk + 1) * sizeof(K));
	t->k[t->nk++] = c;
}

N(putcone, jint k, jint ct, jdouble conepar, jintArray submem) { B; cone(t, &t->k[ix(k, t->nk) - 1], ct, conepar, submem); }

N(removecone, jint k)
{
	B;
	free(t->k[ix(k, t->nk) - 1].mem);
	memmove(t->k + k, t->k + k + 1, (--t->nk - k) * sizeof(K));
}

N(getconeinfo, jint k, jintArray ct, jdoubleArray conepar, jintArray nummem)
{
	B;
	K *c = &t->k[ix(k, t->nk) - 1];
	O1(ct, c->ct); O1(conepar, c->par); O1(nummem, c->n);
}

N(getcone, jint k, jintArray ct, jdoubleArray conepar, jintArray nummem, jintArray submem)
{
	B;
	K *c = &t->k[ix(k, t->nk) - 1];
	O1(ct, c->ct); O1(conepar, c->par); O1(nummem, c->n); OUT(submem, c->mem, c->n);
}

N(getnumcone, jintArray numcone) { B; O1(numcone, t->nk); }
N(getnumconemem, jint k, jintArray nummem) { B; O1(nummem, t->k[ix(k, t->nk) - 1].n); }
N(getprobtype, jintArray probtype) { B; O1(probtype, t->nk ? 3 : t->nq ? 2 : glp_get_num_int(t->lp) ? 1 : 0); }

/* Size hints: constraints, variables, cones, nonzeros, quadratic nonzeros; stored and read back. */
N(putmaxnumcon, jint v) { B; t->mx[0] = v; }
N(putmaxnumvar, jint v) { B; t->mx[1] = v; }
N(putmaxnumcone, jint v) { B; t->mx[2] = v; }
N(putmaxnumanz, jint v) { B; t->mx[3] = v; }
N(putmaxnumqnz, jint v) { B; t->mx[4] = v; }
N(getmaxnumcon, jintArray v) { B; O1(v, t->mx[0]); }
N(getmaxnumvar, jintArray v) { B; O1(v, t->mx[1]); }
N(getmaxnumcone, jintArray v) { B; O1(v, t->mx[2]); }
N(getmaxnumanz, jintArray v) { B; O1(v, t->mx[3]); }
N(getmaxnumqnz, jintArray v) { B; O1(v, t->mx[4]); }

N(resizetask, jint maxnumcon, jint maxnumvar, jint maxnumcone, jint maxnumanz, jint maxnumqnz)
{
	B;
	memcpy(t->mx, (int[5]){maxnumcon, maxnumvar, maxnumcone, maxnumanz, maxnumqnz}, sizeof t->mx);
}

/* GLPK applies each change as it comes: nothing is left to commit. */
N(commitchanges) { B; (void)t; }

N(checkdata)
{
	B;
	int a, i, k, c, *I; double *V;
	for (a = 0; a < 2; a++) for (i = 1; i <= cnt(t, a); i++) {
		if (isnan(lb(t, a, i)) || isnan(ub(t, a, i)) || lb(t, a, i) > ub(t, a, i))
			err("%s %d: bounds %g > %g", a ? "variable" : "constraint", i - 1, lb(t, a, i), ub(t, a, i));
		if (a && !isfinite(glp_get_obj_coef(t->lp, i))) err("variable %d: objective coefficient not finite", i - 1);
		for (c = rd(t, a, i, &I, &V), k = 0; k < c; k++) if (!isfinite(V[k])) err("constraint %d: coefficient not finite", i - 1);
	}
}

/* ---- Optimize and solutions ---- */

static double (*const PR[3][2])(glp_prob *, int) = {{glp_get_row_prim, glp_get_col_prim},
	{glp_ipt_row_prim, glp_ipt_col_prim}, {glp_mip_row_val, glp_mip_col_val}};
static double (*const DU[2][2])(glp_prob *, int) = {{glp_get_row_dual, glp_get_col_dual}, {glp_ipt_row_dual, glp_ipt_col_dual}};

static double sgn(T *t)
{
	return glp_get_obj_dir(t->lp) == GLP_MAX ? -1 : 1;
}

/* Fills solution w from GLPK; a dual value splits into its lower (sl) and upper (su) bound part. */
static void keep(T *t, int w)
{
	int a, i; double sg = sgn(t), d;
	S *s = snew(t, w, M, NV);
	s->sta = w == 0 ? glp_get_status(t->lp) : w == 1 ? glp_ipt_status(t->lp) : glp_mip_status(t->lp);
	s->pro = w ? s->sta : glp_get_prim_stat(t->lp);
	for (a = 0; a < 2; a++) for (i = 0; i < (a ? s->n : s->m); i++) {
		d = w < 2 ? DU[w][a](t->lp, i + 1) : 0;
		s->v[a][i] = PR[w][a](t->lp, i + 1);
		if (!a) s->v[2][i] = d;
		s->v[3 + 2 * a][i] = sg * d > 0 ? sg * d : 0;
		s->v[4 + 2 * a][i] = sg * d < 0 ? -sg * d : 0;
		s->sk[a][i] = w ? 0 : (a ? glp_get_col_stat : glp_get_row_stat)(t->lp, i + 1);
	}
}

/* Primal objective and violations (constraints, bounds, integrality), dual objective and violations. */
static void inf(T *t, S *s, double r[7])
{
	int a, i, k, c, *I; double *V, sg = sgn(t);
	if (s->m != M || s->n != NV) err("the solution does not fit the task");
	memset(r, 0, 7 * sizeof *r);
	r[0] = r[4] = glp_get_obj_coef(t->lp, 0);
	for (a = 0; a < 2; a++) for (i = 0; i < (a ? s->n : s->m); i++) {
		double x = s->v[a][i], l = lb(t, a, i + 1), u = ub(t, a, i + 1), sl = s->v[3 + 2 * a][i], su = s->v[4 + 2 * a][i];
		double d = a ? glp_get_obj_coef(t->lp, i + 1) : s->v[2][i], ax = 0;
		for (c = rd(t, a, i + 1, &I, &V), k = 0; k < c; k++) ax += V[k] * s->v[a ? 2 : 1][I[k]];
		r[1 + a] = fmax(r[1 + a], fmax(fmax(l - x, x - u), a ? 0 : fabs(ax - x)));
		if (a && glp_get_col_kind(t->lp, i + 1) != GLP_CV) r[3] = fmax(r[3], fabs(x - round(x)));
		if (a) r[0] += d * x;
		r[4] += sg * ((l > -1e30 ? sl * l : 0) - (u < 1e30 ? su * u : 0));
		r[5 + a] = fmax(r[5 + a], fmax(fabs((a ? d - ax : d) - sg * (sl - su)), fmax(l > -1e30 ? 0 : sl, u < 1e30 ? 0 : su)));
	}
}

/* Branch-and-cut callback: branching priorities, node count, progress (the reason as phase). */
static void cb(glp_tree *tr, void *info)
{
	T *t = info; int j, b = 0, r = glp_ios_reason(tr);
	glp_ios_tree_size(tr, 0, 0, &t->iinf[1]);
	if (r == GLP_IBRANCH)
		for (j = 1; j <= t->nb; j++) if (glp_ios_can_branch(tr, j) && (!b || t->pri[j - 1] > t->pri[b - 1])) b = j;
	if (b && (t->pri[b - 1] || t->dir[b - 1])) glp_ios_branch_upon(tr, b, t->dir[b - 1]);
	if (prog(t, r, 1)) glp_ios_terminate(tr);
}

/* Solves with simplex or interior point, then branch-and-cut for integer variables; gives GLPK's code. */
static int solve(T *t)
{
	glp_prob *lp = t->lp; glp_smcp sm; glp_iptcp ip; glp_iocp io; double r[7], t0 = glp_time();
	int c = 0, st, w = t->p[4], it = glp_get_it_cnt(lp);
	if (t->nq || t->nk || t->sc) err("the stand-in solves linear and mixed-integer problems only");
	glp_init_smcp(&sm); glp_init_iptcp(&ip); glp_init_iocp(&io);
	sm.msg_lev = ip.msg_lev = io.msg_lev = t->p[0]; sm.presolve = t->p[1]; sm.it_lim = t->p[2];
	sm.tm_lim = io.tm_lim = t->p[3]; sm.tol_bnd = t->p[5]; sm.tol_dj = t->p[6]; io.mip_gap = t->p[7];
	io.tol_int = t->p[8]; io.presolve = w; io.cb_func = cb; io.cb_info = t;
	for (int k = 0; k < 3; k++) t->s[k].def = 0;
	t->iinf[1] = 0;
	if (prog(t, 0, 0)) c = GLP_ESTOP;
	else {
		c = w ? glp_interior(lp, &ip) : glp_simplex(lp, &sm);
		keep(t, w);
		st = w ? glp_ipt_status(lp) : glp_get_status(lp);
		if (!c && glp_get_num_int(lp)) {
			if (st == GLP_OPT) c = glp_intopt(lp, &io);
			keep(t, 2);
			if (st != GLP_OPT) t->s[2].pro = t->s[2].sta = st;
			w = 2;
		}
		inf(t, &t->s[w], r);
		t->dinf[1] = r[0];
	}
	pend();
	t->dinf[0] = glp_difftime(glp_time(), t0); t->iinf[0] = glp_get_it_cnt(lp) - it;
	return c;
}

N(optimizetrm, jintArray trmcode) { B; O1(trmcode, solve(t)); }

N(optimize)
{
	B;
	int c = solve(t);
	if (c) die(1, "terminated with code %d", c);
}

N(optimizeconcurrent, jobjectArray tasks)
{
	B;
	int c = solve(t), k, d;
	for (k = 0; k < al(tasks); k++) {
		jobject u = JN(GetObjectArrayElement, tasks, k);
		T *v = tk(u);
		v->o = u; glp_term_hook(hook, v);
		d = solve(v);
		c = c ? c : d;
	}
	glp_term_hook(hook, t);
	if (c) die(1, "terminated with code %d", c);
}

N(getsolution, jint whichsol, jintArray prosta, jintArray solsta, jintArray skc, jintArray skx, jintArray skn,
	jdoubleArray xc, jdoubleArray xx, jdoubleArray y, jdoubleArray slc, jdoubleArray suc, jdoubleArray slx,
	jdoubleArray sux, jdoubleArray snx)
{
	B;
	S *s = sol(t, whichsol); jdoubleArray d[8] = {xc, xx, y, slc, suc, slx, sux, snx};
	O1(prosta, s->pro); O1(solsta, s->sta); OUT(skc, s->sk[0], s->m); OUT(skx, s->sk[1], s->n);
	for (int k = 0; k < 8; k++) pd(d[k], s->v[k], DIM(k, s->m, s->n), IT[k]);
}

N(getsolutioni, jint accmode, jint i, jint whichsol, jintArray sk, jdoubleArray x, jdoubleArray sl, jdoubleArray su,
	jdoubleArray sn)
{
	B;
	S *s = sol(t, whichsol); int a = ac(accmode);
	ix(i, a ? s->n : s->m);
	O1(sk, s->sk[a][i]); O1(x, s->v[a][i]); O1(sl, s->v[3 + 2 * a][i]); O1(su, s->v[4 + 2 * a][i]);
	O1(sn, a ? s->v[7][i] : 0.0);
}

N(getsolutionslice, jint whichsol, jint solitem, jint first, jint last, jdoubleArray values)
{
	B;
	S *s = sol(t, whichsol);
	if (solitem < 0 || solitem > 7) err("solution item %d unknown", solitem);
	rng(first, last, DIM(solitem, s->m, s->n));
	OUT(values, s->v[solitem] + first, last - first);
}

N(getsolutionstatuskeyslice, jint accmode, jint first, jint last, jint whichsol, jintArray sk)
{
	B;
	S *s = sol(t, whichsol); int a = ac(accmode);
	rng(first, last, a ? s->n : s->m);
	OUT(sk, s->sk[a] + first, last - first);
}

N(getreducedcosts, jint whichsol, jint first, jint last, jdoubleArray redcost)
{
	B;
	S *s = sol(t, whichsol);
	rng(first, last, s->n);
	double *v = tm(8 * (last - first) + 8);
	for (int j = first; j < last; j++) v[j - first] = sgn(t) * (s->v[5][j] - s->v[6][j]);
	OUT(redcost, v, last - first);
}

N(getsolutionstatus, jint whichsol, jintArray prosta, jintArray solsta)
{
	B;
	S *s = sol(t, whichsol);
	O1(prosta, s->pro); O1(solsta, s->sta);
}

N(getsolutioninf, jint whichsol, jintArray prosta, jintArray solsta, jdoubleArray pobj, jdoubleArray pviolcon,
	jdoubleArray pviolvar, jdoubleArray pviolbarvar, jdoubleArray pviolitg, jdoubleArray dobj, jdoubleArray dviolcon,
	jdoubleArray dviolvar, jdoubleArray dviolbarvar)
{
	B;
	S *s = sol(t, whichsol); double r[7];
	inf(t, s, r);
	O1(prosta, s->pro); O1(solsta, s->sta); O1(pobj, r[0]); O1(pviolcon, r[1]); O1(pviolvar, r[2]);
	O1(pviolitg, r[3]); O1(dobj, r[4]); O1(dviolcon, r[5]); O1(dviolvar, r[6]);
	O1(pviolbarvar, 0.0); O1(dviolbarvar, 0.0);
}

N(getprimalobj, jint whichsol, jdoubleArray primalobj)
{
	B;
	double r[7];
	inf(t, sol(t, whichsol), r);
	O1(primalobj, r[0]);
}

N(getdualobj, jint whichsol, jdoubleArray dualobj)
{
	B;
	double r[7];
	inf(t, sol(t, whichsol), r);
	O1(dualobj, r[4]);
}

N(solutiondef, jint whichsol, jintArray isdef) { B; O1(isdef, t->s[ws(whichsol)].def); }

N(putsolution, jint whichsol, jintArray prosta, jintArray solsta, jintArray skc, jdoubleArray xc, jdoubleArray xx,
	jdoubleArray y, jdoubleArray slc, jdoubleArray suc, jdoubleArray slx, jdoubleArray sux, jdoubleArray snx)
{
	B;
	int m = M, n = NV, k; jdoubleArray d[8] = {xc, xx, y, slc, suc, slx, sux, snx};
	ws(whichsol);
	if (skc) EQ(m, skc);
	for (k = 0; k < 8; k++) if (d[k]) len(al(d[k]) == DIM(k, m, n), IT[k]);
	S *s = snew(t, whichsol, m, n);
	s->pro = al(prosta) ? gi(prosta)[0] : 0; s->sta = al(solsta) ? gi(solsta)[0] : 0;
	if (skc) memcpy(s->sk[0], gi(skc), 4 * m);
	for (k = 0; k < 8; k++) if (d[k]) memcpy(s->v[k], gd(d[k]), 8 * DIM(k, m, n));
}

N(putsolutioni, jint accmode, jint i, jint whichsol, jint sk, jdouble x, jdouble sl, jdouble su, jdouble sn)
{
	B;
	S *s = &t->s[ws(whichsol)]; int a = ac(accmode);
	ix(i, s->def ? (a ? s->n : s->m) : cnt(t, a));
	if (!s->def) snew(t, whichsol, M, NV);
	s->sk[a][i] = sk; s->v[a][i] = x; s->v[3 + 2 * a][i] = sl; s->v[4 + 2 * a][i] = su;
	if (a) s->v[7][i] = sn;
}

N(putsolutionyi, jint i, jint whichsol, jdouble y)
{
	B;
	S *s = &t->s[ws(whichsol)];
	ix(i, s->def ? s->m : M);
	if (!s->def) snew(t, whichsol, M, NV);
	s->v[2][i] = y;
}

N(deletesolution, jint whichsol) { B; snew(t, ws(whichsol), 0, 0)->def = 0; }
N(undefsolution, jint whichsol) { B; t->s[ws(whichsol)].def = 0; }

N(makesolutionstatusunknown, jint whichsol)
{
	B;
	S *s = sol(t, whichsol);
	s->pro = s->sta = 0;
}

static const char *c2s(const char *pre, int v)
{
	for (int i = 0; i < NCD; i++) if (!strncmp(CD[i].n, pre, strlen(pre)) && CD[i].v == v) return CD[i].n + strlen(pre);
	err("code %d unknown", v);
	return 0;
}

static int s2c(const char *pre, const char *s)
{
	char b[64];
	snprintf(b, sizeof b, "%s%s", pre, s);
	for (int i = 0; i < NCD; i++) if (!strcmp(CD[i].n, b)) return CD[i].v;
	err("\"%s\" unknown", s);
	return 0;
}

N(solutionsummary, jint whichstream)
{
	B;
	double r[7];
	ix(whichstream, 4);
	for (int k = 0; k < 3; k++) if (t->s[k].def) {
		S *s = &t->s[k];
		inf(t, s, r);
		say(t, whichstream, "%s solution: problem status %s, solution status %s\n"
			"  primal objective %.10g, violation %.3g\n  dual objective %.10g, violation %.3g\n",
			c2s("SOL_", k), c2s("STA_", s->pro), c2s("STA_", s->sta), r[0], fmax(r[1], fmax(r[2], r[3])),
			r[4], fmax(r[5], r[6]));
	}
}

/* ---- Parameters ---- */

static int pix(int ty, int k)
{
	for (int i = 0, c = 0; i < NP; i++) if (P[i].ty == ty && c++ == k) return i;
	err("parameter %d of type %d unknown", k, ty);
	return 0;
}

static int pna(const char *n, int ty)
{
	for (int i = 0; i < NP; i++) if (!strcmp(P[i].n, n) && (ty < 0 || P[i].ty == ty)) return i;
	err("parameter %s unknown", n);
	return 0;
}

/* The index of parameter i among those of its type. */
static int pk(int i)
{
	int c = 0;
	for (int l = 0; l < i; l++) c += P[l].ty == P[i].ty;
	return c;
}

static int np(int ty)
{
	int c = 0;
	if (ty < 0 || ty > 2) err("parameter type %d unknown", ty);
	for (int i = 0; i < NP; i++) c += P[i].ty == ty;
	return c;
}

static void pset(T *t, int i, double v)
{
	if (!(v >= P[i].lo && v <= P[i].hi) || (!P[i].ty && v != (int)v)) err("%s: value %g out of range", P[i].n, v);
	t->p[i] = v;
}

/* Sets parameter i from text. */
static void pstr(T *t, int i, const char *s)
{
	char *e; double v;
	if (P[i].ty == 2) {
		if (strlen(s) > 255) err("%s: value too long", P[i].n);
		strcpy(t->sv[i], s);
		return;
	}
	v = strtod(s, &e);
	if (e == s || *e) err("%s: \"%s\" is not a number", P[i].n, s);
	pset(t, i, v);
}

N(putintparam, jint param, jint v) { B; pset(t, pix(0, param), v); }
N(putdouparam, jint param, jdouble f) { B; pset(t, pix(1, param), f); }
N(putstrparam, jint param, jstring v) { B; pstr(t, pix(2, param), gs(v)); }
N(getintparam, jint param, jintArray parami) { B; O1(parami, (int)t->p[pix(0, param)]); }
N(getdouparam, jint param, jdoubleArray f) { B; O1(f, t->p[pix(1, param)]); }

N(getstrparam, jint param, jintArray ln, jobject buf)
{
	B;
	char *s = t->sv[pix(2, param)];
	O1(ln, (int)strlen(s)); sb(buf, s);
}

N(putnaintparam, jstring paramname, jint v) { B; pset(t, pna(gs(paramname), 0), v); }
N(putnadouparam, jstring paramname, jdouble v) { B; pset(t, pna(gs(paramname), 1), v); }
N(putnastrparam, jstring paramname, jstring v) { B; pstr(t, pna(gs(paramname), 2), gs(v)); }
N(putparam, jstring parname, jstring parvalue) { B; pstr(t, pna(gs(parname), -1), gs(parvalue)); }
N(isintparname, jstring parname, jintArray param) { B; O1(param, pk(pna(gs(parname), 0))); }
N(isdouparname, jstring parname, jintArray param) { B; O1(param, pk(pna(gs(parname), 1))); }
N(isstrparname, jstring parname, jintArray param) { B; O1(param, pk(pna(gs(parname), 2))); }
N(getparamname, jint ptype, jint param, jobject parname) { B; sb(parname, P[pix(ptype, param)].n); }
N(getnumparam, jint ptype, jintArray npar) { B; O1(npar, np(ptype)); }
N(getparammax, jint ptype, jintArray parammax) { B; O1(parammax, np(ptype) - 1); }
N(setdefaults) { B; defaults(t); }

static char *slurp(const char *fn)
{
	FILE *f = fopen(fn, "r"); long n;
	if (!f) err("cannot read %s", fn);
	fseek(f, 0, SEEK_END); n = ftell(f); rewind(f);
	char *p = tm(n + 1);
	if (fread(p, 1, n, f) != (size_t)n) p[0] = 0;
	fclose(f);
	return p;
}

/* Reads the file named by parameter param_file: one NAME VALUE a line. */
N(readparamfile)
{
	B;
	char *p = slurp(t->sv[pna("param_file", 2)]), n[256], v[256]; int k;
	while (sscanf(p, "%255s %255s%n", n, v, &k) == 2) pstr(t, pna(n, -1), v), p += k;
}

N(writeparamfile, jstring filename)
{
	B;
	const char *fn = gs(filename); FILE *f = fopen(fn, "w");
	if (!f) err("cannot write %s", fn);
	for (int i = 0; i < NP; i++)
		if (P[i].ty < 2) fprintf(f, "%s %.17g\n", P[i].n, t->p[i]);
		else if (*t->sv[i]) fprintf(f, "%s %s\n", P[i].n, t->sv[i]);
	fclose(f);
}

/* ---- Names ---- */

static int nn(T *t, int ty)
{
	if (ty < 0 || ty > 2) err("name type %d unknown", ty);
	return ty == 2 ? t->nk : cnt(t, ty);
}

static const char *nm(T *t, int ty, int i)
{
	int i1 = ix(i, nn(t, ty));
	const char *s = ty == 2 ? t->k[i].name : (ty ? glp_get_col_name : glp_get_row_name)(t->lp, i1);
	return s ? s : "";
}

static const char *okname(const char *s)
{
	for (const char *c = s; *c; c++)
		if (iscntrl((unsigned char)*c) || c - s > 254) err("name \"%.40s\" too long or with control characters", s);
	return s;
}

N(putname, jint whichnametype, jint i, jstring name)
{
	B;
	const char *s = okname(gs(name)); int i1 = ix(i, nn(t, whichnametype));
	if (whichnametype == 2) strcpy(t->k[i].name, s);
	else (whichnametype ? glp_set_col_name : glp_set_row_name)(t->lp, i1, s);
}

N(getname, jint nametype, jint index, jintArray actualnamelen, jobject name)
{
	B;
	const char *s = nm(t, nametype, index);
	O1(actualnamelen, (int)strlen(s)); sb(name, s);
}

N(getvarname, jint j, jobject name) { B; sb(name, nm(t, 1, j)); }
N(getconname, jint i, jobject name) { B; sb(name, nm(t, 0, i)); }

N(getnameindex, jint nametype, jstring name, jintArray asgn, jintArray index)
{
	B;
	const char *s = gs(name); int n = nn(t, nametype), k;
	for (k = 0; k < n && strcmp(nm(t, nametype, k), s); k++);
	O1(asgn, k < n); O1(index, k < n ? k : -1);
}

static const char *str(const char *s)
{
	return s ? s : "";
}

N(getmaxnamelen, jintArray maxlen)
{
	B;
	int ty, i, m = strlen(str(glp_get_obj_name(t->lp)));
	m = fmax(m, strlen(str(glp_get_prob_name(t->lp))));
	for (ty = 0; ty < 3; ty++) for (i = 0; i < nn(t, ty); i++) m = fmax(m, strlen(nm(t, ty, i)));
	O1(maxlen, m);
}

N(putobjname, jstring objname) { B; glp_set_obj_name(t->lp, okname(gs(objname))); }
N(puttaskname, jstring buf) { B; glp_set_prob_name(t->lp, okname(gs(buf))); }

N(getobjname, jintArray objnamelen, jobject objname)
{
	B;
	const char *s = str(glp_get_obj_name(t->lp));
	O1(objnamelen, (int)strlen(s)); sb(objname, s);
}

N(gettaskname, jintArray ln, jobject buf)
{
	B;
	const char *s = str(glp_get_prob_name(t->lp));
	O1(ln, (int)strlen(s)); sb(buf, s);
}

/* ---- Information items and code conversions ---- */

static int ii(int ty, int k)
{
	if ((ty & ~1) || k < 0 || k > 1) err("information item %d of type %d unknown", k, ty);
	return k;
}

N(getdouinf, jint whichdinf, jdoubleArray dinf) { BL; O1(dinf, t->dinf[ii(0, whichdinf)]); }
N(getintinf, jint whichiinf, jintArray iinf) { BL; O1(iinf, t->iinf[ii(1, whichiinf)]); }
N(getinfname, jint inftype, jint whichinf, jobject infname) { B; ii(inftype, whichinf); sb(infname, IN[inftype][whichinf]); }
N(getinfmax, jint inftype, jintArray infmax) { B; O1(infmax, ii(inftype, 1)); }

N(getinfindex, jint inftype, jstring infname, jintArray infindx)
{
	B;
	const char *s = gs(infname);
	ii(inftype, 0);
	for (int k = 0; k < 2; k++) if (!strcmp(IN[inftype][k], s)) { O1(infindx, k); return; }
	err("information item %s unknown", s);
}

N(sktostr, jint sk, jobject s) { B; sb(s, c2s("SK_", sk)); }
N(strtosk, jstring c, jintArray sk) { B; O1(sk, s2c("SK_", gs(c))); }
N(solstatostr, jint solsta, jobject s) { B; sb(s, c2s("STA_", solsta)); }
N(prostatostr, jint prostatus, jobject s) { B; sb(s, c2s("STA_", prostatus)); }
N(probtypetostr, jint probtype, jobject s) { B; sb(s, c2s("PRO_", probtype)); }
N(conetypetostr, jint ct, jobject s) { B; sb(s, c2s("CT_", ct)); }
N(strtoconetype, jstring c, jintArray ct) { B; O1(ct, s2c("CT_", gs(c))); }

N(getsymbcon, jint i, jint sizevalue, jobject name, jintArray value)
{
	B;
	ix(i, NCD);
	if ((int)strlen(CD[i].n) > sizevalue) err("%s is longer than %d", CD[i].n, sizevalue);
	sb(name, CD[i].n); O1(value, (int)CD[i].v);
}

/* ---- Files ---- */

N(readdata, jstring filename)
{
	B;
	const char *f = gs(filename); glp_prob *p = glp_create_prob();
	int r = glp_read_mps(p, GLP_MPS_FILE, 0, f);
	pend();
	if (r) glp_delete_prob(p), err("cannot read %s", f);
	glp_delete_prob(t->lp); t->lp = p; clear(t);
	snprintf(t->sum, sizeof t->sum, "%s: %d constraints, %d variables (%d integer), %d nonzeros\n", f, M, NV,
		glp_get_num_int(p), glp_get_num_nz(p));
}

N(writedata, jstring filename)
{
	B;
	const char *f = gs(filename);
	if (t->nq || t->nk) err("MPS holds linear and mixed-integer problems only");
	int r = glp_write_mps(t->lp, GLP_MPS_FILE, 0, f);
	pend();
	if (r) err("cannot write %s", f);
}

N(readsummary, jint whichstream) { B; say(t, ix(whichstream, 4) - 1, "%s", t->sum); }

/* The stand-in's solution file: "prosta solsta m n", then a line a constraint (sk xc slc suc y) and
 * a line a variable (sk xx slx sux snx). */
N(writesolution, jint whichsol, jstring filename)
{
	B;
	S *s = sol(t, whichsol); const char *fn = gs(filename); FILE *f = fopen(fn, "w");
	if (!f) err("cannot write %s", fn);
	fprintf(f, "%d %d %d %d\n", s->pro, s->sta, s->m, s->n);
	for (int a = 0; a < 2; a++) for (int i = 0; i < (a ? s->n : s->m); i++)
		fprintf(f, "%d %.17g %.17g %.17g %.17g\n", s->sk[a][i], s->v[a][i], s->v[3 + 2 * a][i], s->v[4 + 2 * a][i],
			s->v[a ? 7 : 2][i]);
	fclose(f);
}

/* Reads all the numbers of a file. */
static double *nums(const char *fn, int *n)
{
	char *p = slurp(fn), *e; double *v = tm(8 * strlen(p) + 8);
	for (*n = 0; *(p += strspn(p, " \t\r\n")); p = e) {
		v[(*n)++] = strtod(p, &e);
		if (e == p) err("%s: not a number at \"%.20s\"", fn, p);
	}
	return v;
}

N(readsolution, jint whichsol, jstring filename)
{
	B;
	int n, a, i, k = 4; double *v = nums(gs(filename), &n);
	ws(whichsol);
	if (n < 4 || v[2] != M || v[3] != NV || n != 4 + 5 * (M + NV)) err("not a solution of this task");
	S *s = snew(t, whichsol, M, NV);
	s->pro = v[0]; s->sta = v[1];
	for (a = 0; a < 2; a++) for (i = 0; i < (a ? s->n : s->m); i++, k += 5) {
		s->sk[a][i] = v[k]; s->v[a][i] = v[k + 1]; s->v[3 + 2 * a][i] = v[k + 2]; s->v[4 + 2 * a][i] = v[k + 3];
		s->v[a ? 7 : 2][i] = v[k + 4];
	}
}

/* Branching priorities and directions (0 GLPK's choice, 1 down, 2 up), one per variable. */
static void fitb(T *t)
{
	int n = NV;
	t->pri = realloc(t->pri, 4 * n + 4); t->dir = realloc(t->dir, 4 * n + 4);
	for (; t->nb < n; t->nb++) t->pri[t->nb] = t->dir[t->nb] = 0;
}

static void bo(T *t, int j, int pri, int dir, int apply)
{
	ix(j, NV);
	if (dir < 0 || dir > 2) err("branching direction %d unknown", dir);
	if (apply) fitb(t), t->pri[j] = pri, t->dir[j] = dir;
}

N(putvarbranchorder, jint j, jint priority, jint direction) { B; bo(t, j, priority, direction, 1); }

N(getvarbranchorder, jint j, jintArray priority, jintArray direction)
{
	B;
	ix(j, NV); fitb(t);
	O1(priority, t->pri[j]); O1(direction, t->dir[j]);
}

N(getvarbranchpri, jint j, jintArray priority) { B; ix(j, NV); fitb(t); O1(priority, t->pri[j]); }
N(getvarbranchdir, jint j, jintArray direction) { B; ix(j, NV); fitb(t); O1(direction, t->dir[j]); }

/* The priority file: "j priority direction" a line. */
N(readbranchpriorities, jstring filename)
{
	B;
	int n, k, p; double *v = nums(gs(filename), &n);
	if (n % 3) err("not a priority file");
	for (p = 0; p < 2; p++) for (k = 0; k < n; k += 3) bo(t, v[k], v[k + 1], v[k + 2], p);
}

N(writebranchpriorities, jstring filename)
{
	B;
	const char *fn = gs(filename); FILE *f = fopen(fn, "w");
	if (!f) err("cannot write %s", fn);
	fitb(t);
	for (int j = 0; j < t->nb; j++) if (t->pri[j] || t->dir[j]) fprintf(f, "%d %d %d\n", j, t->pri[j], t->dir[j]);
	fclose(f);
}

N(linkfiletotaskstream, jint whichstream, jstring filename, jint append)
{
	B;
	int w = ix(whichstream, 4) - 1; const char *fn = gs(filename); FILE *f = fopen(fn, append ? "a" : "w");
	if (!f) err("cannot open %s", fn);
	if (t->f[w]) fclose(t->f[w]);
	t->f[w] = f;
}

/* ---- Statistics and memory ---- */

N(startstat) { B; t->st0 = glp_time(); t->it0 = glp_get_it_cnt(t->lp); }
N(stopstat) { B; t->st = glp_difftime(glp_time(), t->st0); t->it = glp_get_it_cnt(t->lp) - t->it0; }
N(appendstat) { B; say(t, 0, "stat: %.3f s, %d simplex iterations between startstat and stopstat\n", t->st, t->it); }

N(checkmemtask, jstring file, jint line)
{
	B;
	int c; size_t n;
	glp_mem_usage(&c, 0, &n, 0);
	say(t, 0, "%s:%d: %d blocks, %zu bytes in use\n", gs(file), line, c, n);
}

N(getmemusagetask, jintArray meminuse, jintArray maxmemuse)
{
	B;
	size_t n, m;
	glp_mem_usage(0, 0, &n, &m);
	O1(meminuse, (int)n); O1(maxmemuse, (int)m);
}

/* Whether sg times the quadratic part k (-1: objective) is positive semidefinite. */
static int psd(T *t, int k, double sg)
{
	int n = 0, i, j, l, *mp = tm(4 * NV + 4); double *a, p, f;
	for (l = 0; l < t->nq; l++) if (t->q[l].k == k) {
		if (!mp[t->q[l].i]) mp[t->q[l].i] = ++n;
		if (!mp[t->q[l].j]) mp[t->q[l].j] = ++n;
	}
	a = tm(8 * n * n + 8);
	for (l = 0; l < t->nq; l++) if (t->q[l].k == k) {
		i = mp[t->q[l].i] - 1; j = mp[t->q[l].j] - 1;
		a[i * n + j] += sg * t->q[l].v;
		if (i != j) a[j * n + i] += sg * t->q[l].v;
	}
	for (i = 0; i < n; i++) {
		if ((p = a[i * n + i]) < -1e-9) return 0;
		for (j = i + 1; j < n; j++) {
			f = a[j * n + i];
			if (p <= 1e-9) { if (fabs(f) > 1e-9) return 0; continue; }
			for (l = i; l < n; l++) a[j * n + l] -= f / p * a[i * n + l];
		}
	}
	return 1;
}

N(checkconvexity)
{
	B;
	if (!psd(t, -1, glp_get_obj_dir(t->lp) == GLP_MIN ? 1 : -1)) err("the quadratic objective is not convex");
	for (int i = 0; i < M; i++) {
		int ty = glp_get_row_type(t->lp, i + 1);
		if (qn(t, i) && !((ty == GLP_LO || ty == GLP_FR || psd(t, i, 1)) && (ty == GLP_UP || ty == GLP_FR || psd(t, i, -1))))
			err("constraint %d is not convex", i);
	}
}

/* ---- Derived tasks ---- */

static T *dup(T *a)
{
	T *t = malloc(sizeof *t);
	*t = *a;
	t->lp = glp_create_prob(); glp_copy_prob(t->lp, a->lp, GLP_ON);
	t->q = cp(a->q, a->nq * sizeof(Q)); t->k = cp(a->k, a->nk * sizeof(K));
	for (int i = 0; i < t->nk; i++) t->k[i].mem = cp(a->k[i].mem, 4 * a->k[i].n);
	t->pri = cp(a->pri, 4 * a->nb); t->dir = cp(a->dir, 4 * a->nb);
	memset(t->s, 0, sizeof t->s); memset(t->att, 0, sizeof t->att); memset(t->f, 0, sizeof t->f);
	t->prog = 0; t->sc = 0;
	return t;
}

/* Makes the Java Task for u with this task's Env and hands it to the TaskContainer. */
static void hand(T *t, T *u, jobject box)
{
	if (!box) del(u), err("null TaskContainer");
	jclass c = JN(FindClass, "privelix/Task");
	jobject env = JN(CallObjectMethod, t->o, JN(GetMethodID, c, "getEnv", "()Lprivelix/Env;"));
	jobject nt = JN(NewObject, c, JN(GetMethodID, c, "<init>", "(Lprivelix/Env;J)V"), env, (jlong)(intptr_t)u);
	pend();
	JN(SetObjectField, box, JN(GetFieldID, JN(GetObjectClass, box), "task", "Lprivelix/Task;"), nt);
}

N(clonetask, jobject task) { B; hand(t, dup(t), task); }

/* A copy that minimizes the weighted breaking of the bounds; a negative weight keeps a bound hard. A
 * variable's breakable bounds move to a new constraint; each breakable constraint bound gets an
 * elastic variable at its weight. */
N(relaxprimal, jobject relaxedtask, jdoubleArray wlc, jdoubleArray wuc, jdoubleArray wlx, jdoubleArray wux)
{
	B;
	int m = M, n = NV, i, j, a, r; double *wl = tm(8 * (m + n) + 8), *wu = tm(8 * (m + n) + 8), *xl = gd(wlx), *xu = gd(wux), w;
	EQ(m, wlc); EQ(m, wuc); EQ(n, wlx); EQ(n, wux);
	memcpy(wl, gd(wlc), 8 * m); memcpy(wu, gd(wuc), 8 * m);
	T *u = dup(t); glp_prob *lp = u->lp;
	qdel(u, -1);
	for (j = 0; j <= n; j++) glp_set_obj_coef(lp, j, 0);
	glp_set_obj_dir(lp, GLP_MIN);
	for (j = 1; j <= n; j++) {
		double l = glp_get_col_lb(lp, j), h = glp_get_col_ub(lp, j);
		int rl = l > -1e30 && xl[j - 1] >= 0, ru = h < 1e30 && xu[j - 1] >= 0;
		if (!rl && !ru) continue;
		r = glp_add_rows(lp, 1);
		glp_set_mat_row(lp, r, 1, (int[]){0, j}, (double[]){0, 1});
		bnd(lp, 0, r, rl ? l : -DBL_MAX, ru ? h : DBL_MAX);
		bnd(lp, 1, j, rl ? -DBL_MAX : l, ru ? DBL_MAX : h);
		wl[r - 1] = xl[j - 1]; wu[r - 1] = xu[j - 1];
	}
	for (i = 1, r = glp_get_num_rows(lp); i <= r; i++) for (a = 0; a < 2; a++) {
		w = a ? wu[i - 1] : wl[i - 1];
		if (w < 0 || (a ? glp_get_row_ub(lp, i) >= 1e30 : glp_get_row_lb(lp, i) <= -1e30)) continue;
		j = glp_add_cols(lp, 1);
		glp_set_mat_col(lp, j, 1, (int[]){0, i}, (double[]){0, a ? -1 : 1});
		glp_set_col_bnds(lp, j, GLP_LO, 0, 0); glp_set_obj_coef(lp, j, w);
	}
	hand(t, u, relaxedtask);
}

N(getinfeasiblesubproblem, jint whichsol, jobject task)
{
	B;
	S *s = sol(t, whichsol); int m = M, i, n = 0, *num = tm(4 * m + 4);
	if (s->m != m) err("the solution does not fit the task");
	for (i = 0; i < m; i++)
		if (!(s->v[0][i] < lb(t, 0, i + 1) - t->p[5] || s->v[0][i] > ub(t, 0, i + 1) + t->p[5])) num[++n] = i + 1;
	T *u = dup(t);
	drop(u, 0, n, num);
	hand(t, u, task);
}

/* ---- Analysis on an optimal basic solution ---- */

static void optb(T *t)
{
	if (!t->s[0].def || t->s[0].sta != GLP_OPT || glp_get_status(t->lp) != GLP_OPT
		|| (!glp_bf_exists(t->lp) && glp_factorize(t->lp)))
		err("needs an optimal basic solution");
}

/* Of row or column k (GLPK's numbering), the bound mark (0 lower, 1 upper): prices left and right,
 * and the range within which the bound keeps the basis optimal. */
static void rangeb(T *t, int k, int mark, double *r)
{
	int m = M, a = k > m, i = a ? k - m : k, st = (a ? glp_get_col_stat : glp_get_row_stat)(t->lp, i), v;
	double x = (a ? glp_get_col_prim : glp_get_row_prim)(t->lp, i);
	if (st == GLP_NS || st == (mark ? GLP_NU : GLP_NL)) {
		glp_analyze_bound(t->lp, k, r + 2, &v, r + 3, &v);
		r[0] = r[1] = (a ? glp_get_col_dual : glp_get_row_dual)(t->lp, i);
	} else r[0] = r[1] = 0, r[2] = mark ? x : -DBL_MAX, r[3] = mark ? DBL_MAX : x;
}

/* Of column j: the variable's value as price, and the range of its objective coefficient. */
static void rangec(T *t, int j, double *r)
{
	int st = glp_get_col_stat(t->lp, j), v; double x, c = glp_get_obj_coef(t->lp, j), d = glp_get_col_dual(t->lp, j);
	r[0] = r[1] = glp_get_col_prim(t->lp, j);
	if (st == GLP_BS) glp_analyze_coef(t->lp, M + j, r + 2, &v, &x, r + 3, &v, &x);
	else if (st == GLP_NS) r[2] = -DBL_MAX, r[3] = DBL_MAX;
	else if ((glp_get_obj_dir(t->lp) == GLP_MIN) == (st != GLP_NU)) r[2] = c - d, r[3] = DBL_MAX;
	else r[2] = -DBL_MAX, r[3] = c - d;
}

N(primalsensitivity, jintArray subi, jintArray marki, jintArray subj, jintArray markj, jdoubleArray leftpricei,
	jdoubleArray rightpricei, jdoubleArray leftrangei, jdoubleArray rightrangei, jdoubleArray leftpricej,
	jdoubleArray rightpricej, jdoubleArray leftrangej, jdoubleArray rightrangej)
{
	B;
	jintArray sub[2] = {subi, subj}, mk[2] = {marki, markj};
	jdoubleArray out[2][4] = {{leftpricei, rightpricei, leftrangei, rightrangei}, {leftpricej, rightpricej, leftrangej, rightrangej}};
	optb(t);
	EQ(al(subi), marki); EQ(al(subj), markj);
	for (int a = 0; a < 2; a++) {
		int n = al(sub[a]), *s = gi(sub[a]), *k = gi(mk[a]), i, l; double *v[4], r[4];
		for (l = 0; l < 4; l++) v[l] = tm(8 * n + 8);
		for (i = 0; i < n; i++) {
			rangeb(t, ix(s[i], cnt(t, a)) + (a ? M : 0), k[i], r);
			for (l = 0; l < 4; l++) v[l][i] = r[l];
		}
		for (l = 0; l < 4; l++) pd(out[a][l], v[l], n, a ? "pricej or rangej" : "pricei or rangei");
	}
}

N(dualsensitivity, jintArray subj, jdoubleArray leftpricej, jdoubleArray rightpricej, jdoubleArray leftrangej,
	jdoubleArray rightrangej)
{
	B;
	int n = al(subj), *s = gi(subj), i, l; double *v[4], r[4];
	jdoubleArray out[4] = {leftpricej, rightpricej, leftrangej, rightrangej};
	optb(t);
	for (l = 0; l < 4; l++) v[l] = tm(8 * n + 8);
	for (i = 0; i < n; i++) {
		rangec(t, ix(s[i], NV), r);
		for (l = 0; l < 4; l++) v[l][i] = r[l];
	}
	for (l = 0; l < 4; l++) pd(out[l], v[l], n, "pricej or rangej");
}

N(sensitivityreport, jint whichstream)
{
	B;
	int w = ix(whichstream, 4) - 1, m = M, k, l; double r[4];
	optb(t);
	for (k = 1; k <= m + NV; k++) for (l = 0; l < 2; l++) {
		rangeb(t, k, l, r);
		say(t, w, "%s %d %s bound: range [%g, %g], price %g %g\n", k > m ? "variable" : "constraint",
			k > m ? k - m - 1 : k - 1, l ? "upper" : "lower", r[2], r[3], r[0], r[1]);
	}
	for (k = 1; k <= NV; k++) {
		rangec(t, k, r);
		say(t, w, "variable %d objective coefficient: range [%g, %g], price %g %g\n", k - 1, r[2], r[3], r[0], r[1]);
	}
}

/* The basis heads: i < numcon is constraint i's auxiliary variable, numcon + j variable j. */
N(initbasissolve, jintArray basis)
{
	B;
	int m = M, *h = tm(4 * m + 4);
	optb(t);
	for (int k = 0; k < m; k++) h[k] = glp_get_bhead(t->lp, k + 1) - 1;
	OUT(basis, h, m);
}

/* Solves B x = b (transp 0) or B' x = b with GLPK's basis matrix of [I | -A]; b and x are sparse: numnz
 * entries at sub, their values in the dense vals. */
N(solvewithbasis, jint transp, jintArray numnz, jintArray sub, jdoubleArray vals)
{
	B;
	int m = M, n = al(numnz) ? gi(numnz)[0] : -1, *s = gi(sub), k; double *v = gd(vals), *x = tm(8 * m + 8);
	optb(t);
	len(n >= 0 && n <= m, "numnz"); len(al(sub) >= m, "sub"); len(al(vals) >= m, "vals");
	for (k = 0; k < n; k++) x[ix(s[k], m)] = v[s[k]];
	(transp ? glp_btran : glp_ftran)(t->lp, x);
	for (n = k = 0; k < m; k++) if ((v[k] = x[k + 1]) != 0) s[n++] = k;
	O1(numnz, n); OUT(sub, s, n); OUT(vals, v, m);
}
