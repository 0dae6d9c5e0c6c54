#!/usr/bin/env python3
"""Build step that Maven runs in generate-sources, after copy-dependencies has put the AARs in
target/aars/main (the app's) and target/aars/all (the app's and the tests').

1. Unpacks every AAR's classes.jar and libs/*.jar into target/classes (test-only AARs into
   target/test-classes), so javac, kotlinc and surefire all find them.
2. Builds the prebuilt database asset from src/main/db (schema.sql and one CSV per table).
3. Links the app's res/ with every AAR's res/ with Debian's aapt against Debian's
   framework-res.apk into target/toholand.ap_, generating the library packages' R classes into
   target/generated-sources/r. The app's own R is the committed R.java, so the generated one is
   dropped; public.xml pins every app resource to the id that R.java gives it.
4. aapt v1 insists that type 0x01 is attr, while R.java has anim at 0x01: anim is linked at 0x02
   and the two type ids are then swapped in resources.arsc, in every compiled XML and in the
   generated R classes.
5. Writes com/android/tools/test_config.properties, which points Robolectric at the manifest and
   the linked resources.
"""
import csv
import io
import os
import re
import shutil
import sqlite3
import struct
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, 'src', 'main')
TARGET = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'lang.arabisk.toholand'
APK = os.path.join(TARGET, 'toholand.ap_')
DATABASE = 'engnotokufiev12.db'
ANIM_WHILE_LINKING = 0x02


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            base = os.path.basename(name)
            if name.endswith('/') or base == 'module-info.class' or base == 'MANIFEST.MF' \
                    or re.search(r'\.(SF|RSA|DSA)$', name):
                continue
            path = os.path.join(dest, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as out:
                out.write(jar.read(name))


def rewrite_library_res(name, text):
    """aapt v1 reads resources in the older form: these rewrites keep their meaning."""
    if name.split('/')[0].startswith('values'):
        # framework-res (API 29) has no android:lStar; core reads the local lStar instead.
        text = text.replace('<attr name="android:lStar"/>', '')
        text = re.sub(r'<id\s+name=("[^"]+")\s*/>', r'<item type="id" name=\1/>', text)
        text = re.sub(r'<id\s+name=("[^"]+")\s*>\s*</id>', r'<item type="id" name=\1/>', text)
        text = re.sub(r'<attr\s[^>]*name="android:[^>]*>',
                      lambda tag: re.sub(r'\s+format="[^"]*"', '', tag.group(0)), text)

        def dedupe(match):
            seen = set()

            def keep_first(attr):
                if attr.group(1) in seen:
                    return ''
                seen.add(attr.group(1))
                return attr.group(0)
            return re.sub(r'<attr\s+name="([^"]+)"[^>]*/>', keep_first, match.group(0))
        text = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)
    else:
        text = text.replace('@id/', '@+id/')
    return text


def unpack_aars():
    """Returns the res directories and packages of the app's AARs."""
    main = set(os.listdir(os.path.join(TARGET, 'aars', 'main')))
    res_dirs, packages = [], []
    for aar in sorted(os.listdir(os.path.join(TARGET, 'aars', 'all'))):
        classes = os.path.join(TARGET, 'classes' if aar in main else 'test-classes')
        with zipfile.ZipFile(os.path.join(TARGET, 'aars', 'all', aar)) as zf:
            names = zf.namelist()
            for name in names:
                if name == 'classes.jar' or re.match(r'libs/[^/]+\.jar$', name):
                    unpack_jar(zf.read(name), classes)
            res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
            if aar not in main or not res:
                continue
            manifest = zf.read('AndroidManifest.xml').decode('utf-8')
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            res_dir = os.path.join(TARGET, 'res', aar[:-len('.aar')])
            res_dirs.append(res_dir)
            for name in res:
                path = os.path.join(res_dir, name[len('res/'):])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = zf.read(name)
                if name.endswith('.xml'):
                    data = rewrite_library_res(name[len('res/'):], data.decode('utf-8')).encode('utf-8')
                with open(path, 'wb') as out:
                    out.write(data)
    return res_dirs, packages


def build_database(assets):
    """The schema and rows live as text in src/main/db; the asset is made from them."""
    path = os.path.join(assets, DATABASE)
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    with open(os.path.join(MAIN, 'db', 'schema.sql'), encoding='utf-8') as schema:
        db.executescript(schema.read())
    for table in ('category', 'items'):
        with open(os.path.join(MAIN, 'db', table + '.csv'), encoding='utf-8', newline='') as rows:
            reader = csv.reader(rows)
            columns = next(reader)
            db.executemany('INSERT INTO %s (%s) VALUES (%s)' % (table, ', '.join(columns), ', '.join('?' * len(columns))),
                           reader)
    db.commit()
    db.close()


def link(res_dirs, packages, assets):
    gen = os.path.join(TARGET, 'r-gen')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', os.path.join(MAIN, 'AndroidManifest.xml'), '-I', FRAMEWORK,
               '-A', assets, '-F', APK, '-J', gen,
               '--extra-packages', ':'.join(sorted(set(packages)))]
    for res in [os.path.join(TARGET, 'app-res')] + res_dirs:
        command += ['-S', res]
    subprocess.run(command, check=True)
    os.remove(os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java'))
    out = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(out, ignore_errors=True)
    for folder, _, files in os.walk(gen):
        for f in files:
            src = os.path.join(folder, f)
            dest = os.path.join(out, os.path.relpath(src, gen))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(src, encoding='utf-8') as r_java:
                text = re.sub(r'0x7f0([12])([0-9a-f]{4})',
                              lambda m: '0x7f0%d%s' % (3 - int(m.group(1)), m.group(2)), r_java.read())
            text = re.sub(r'(\n\s*public static final int ColorStateListItem)(_lStar = \w+;)',
                          r'\1\2\1_android\2', text)
            with open(dest, 'w', encoding='utf-8') as r_java:
                r_java.write(text)


def app_res():
    """The app's res with anim moved to type 0x02 in public.xml while aapt links it."""
    dest = os.path.join(TARGET, 'app-res')
    shutil.rmtree(dest, ignore_errors=True)
    shutil.copytree(os.path.join(MAIN, 'res'), dest)
    public = os.path.join(dest, 'values', 'public.xml')
    with open(public, encoding='utf-8') as f:
        text = f.read()
    with open(public, 'w', encoding='utf-8') as f:
        f.write(re.sub(r'(type="anim"[^>]*id=")0x7f01', r'\g<1>0x7f%02x' % ANIM_WHILE_LINKING, text))


# Swapping type ids 0x01 and 0x02 of the app package in the linked binary resources.

def swap_ref(value):
    if value >> 24 == 0x7f and (value >> 16) & 0xff in (1, 2):
        return value ^ 0x00030000
    return value


def swap_ref_at(buf, offset):
    struct.pack_into('<I', buf, offset, swap_ref(struct.unpack_from('<I', buf, offset)[0]))


def swap_value(buf, offset):
    """Res_value: size, res0, dataType, data. References and attributes carry resource ids."""
    if buf[offset + 3] in (0x01, 0x02, 0x07, 0x08):
        swap_ref_at(buf, offset + 4)


def chunks(buf, start, end):
    """Yields position, type, header size and size of each chunk from start to end."""
    pos = start
    while pos < end:
        chunk_type, header_size, size = struct.unpack_from('<HHI', buf, pos)
        yield pos, chunk_type, header_size, size
        pos += size


def patch_table(buf):
    header_size, size = struct.unpack_from('<HI', buf, 2)
    for pos, chunk_type, chunk_header, chunk_size in chunks(buf, header_size, size):
        if chunk_type == 0x0200:
            patch_package(buf, pos, chunk_header, chunk_size)


def patch_package(buf, start, header_size, size):
    type_strings = start + struct.unpack_from('<I', buf, start + 8 + 4 + 256)[0]
    offsets = type_strings + struct.unpack_from('<H', buf, type_strings + 2)[0]
    first, second = struct.unpack_from('<II', buf, offsets)
    struct.pack_into('<II', buf, offsets, second, first)
    for pos, chunk_type, chunk_header, _ in chunks(buf, start + header_size, start + size):
        if chunk_type in (0x0201, 0x0202) and buf[pos + 8] in (1, 2):
            buf[pos + 8] = 3 - buf[pos + 8]
        if chunk_type == 0x0201:
            patch_type(buf, pos, chunk_header)


def patch_type(buf, start, header_size):
    entry_count, entries_start = struct.unpack_from('<II', buf, start + 12)
    for i in range(entry_count):
        offset = struct.unpack_from('<I', buf, start + header_size + 4 * i)[0]
        if offset == 0xffffffff:
            continue
        entry = start + entries_start + offset
        entry_size, flags = struct.unpack_from('<HH', buf, entry)
        if flags & 0x0001:
            swap_ref_at(buf, entry + 8)
            for j in range(struct.unpack_from('<I', buf, entry + 12)[0]):
                item = entry + entry_size + 12 * j
                swap_ref_at(buf, item)
                swap_value(buf, item + 4)
        else:
            swap_value(buf, entry + entry_size)


def patch_xml(buf):
    header_size, size = struct.unpack_from('<HI', buf, 2)
    for pos, chunk_type, chunk_header, chunk_size in chunks(buf, header_size, size):
        if chunk_type == 0x0180:
            for item in range(pos + chunk_header, pos + chunk_size, 4):
                swap_ref_at(buf, item)
        elif chunk_type == 0x0102:
            ext = pos + chunk_header
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for a in range(attr_count):
                swap_value(buf, ext + attr_start + a * attr_size + 12)
        elif chunk_type == 0x0104:
            swap_value(buf, pos + chunk_header + 4)


def swap_anim_and_attr():
    patched = APK + '.tmp'
    with zipfile.ZipFile(APK) as src, zipfile.ZipFile(patched, 'w') as out:
        for info in src.infolist():
            data = bytearray(src.read(info))
            if info.filename == 'resources.arsc':
                patch_table(data)
            elif info.filename.endswith('.xml') and data[:2] == b'\x03\x00':
                patch_xml(data)
            out.writestr(info, bytes(data), compress_type=info.compress_type)
    os.replace(patched, APK)


def main():
    res_dirs, packages = unpack_aars()
    assets = os.path.join(TARGET, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    shutil.copytree(os.path.join(MAIN, 'assets'), assets)
    build_database(assets)
    app_res()
    link(res_dirs, packages, assets)
    swap_anim_and_attr()
    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
                % (os.path.join(MAIN, 'AndroidManifest.xml'), APK, APP_PACKAGE))


if __name__ == '__main__':
    main()
