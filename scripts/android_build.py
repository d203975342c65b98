#!/usr/bin/env python3
"""Android resource step of the Maven build (the part Gradle's Android plugin does elsewhere).

Usage: android_build.py <project dir> <framework-res.apk>

- Reads the AARs that Maven copied to target/aars.
- Puts each AAR's classes (classes.jar, libs/*.jar) in target/aar-libs: support-library ones in
  support/ (the pom rewrites them to androidx), androidx.test ones in test/, the rest in androidx/.
- Copies each AAR's res/ to target/aar-res with the three rewrites aapt v1 needs, and its
  assets/ with src/main/assets to target/assets.
- Runs aapt: R classes for the app (com.selvevo.mobile) and every library package into
  target/generated-sources/r, and the resource package target/resources.ap_ for Robolectric.
- Writes com/android/tools/test_config.properties, which tells Robolectric where they are.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = 'com.selvevo.mobile'
SUPPORT_LIBRARIES = ('expandablerecyclerview', 'picasso')
TEST_LIBRARIES = ('monitor', 'espresso-idling-resource')

project, framework_res = sys.argv[1], sys.argv[2]
target = os.path.join(project, 'target')
aars = os.path.join(target, 'aars')
libs = os.path.join(target, 'aar-libs')
res_out = os.path.join(target, 'aar-res')
assets_out = os.path.join(target, 'assets')
for folder in (libs, res_out, assets_out):
    shutil.rmtree(folder, ignore_errors=True)
for sub in ('androidx', 'support', 'test'):
    os.makedirs(os.path.join(libs, sub))


def rewrite(path, text):
    if '/values' in path:
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    elif '/layout' in path:
        text = text.replace('"@id/', '"@+id/')
    return text


res_dirs, packages = [], []
for name in sorted(os.listdir(aars)):
    if not name.endswith('.aar'):
        continue
    artifact = re.sub(r'-\d[\w.\-]*\.aar$', '', name)
    kind = 'support' if artifact in SUPPORT_LIBRARIES else 'test' if artifact in TEST_LIBRARIES else 'androidx'
    with zipfile.ZipFile(os.path.join(aars, name)) as aar:
        entries = aar.namelist()
        for entry in entries:
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                suffix = '' if entry == 'classes.jar' else '-' + os.path.basename(entry)[:-4]
                with open(os.path.join(libs, kind, artifact + suffix + '.jar'), 'wb') as jar:
                    jar.write(aar.read(entry))
        if kind == 'test':
            continue
        for entry in entries:
            if entry.startswith('assets/') and not entry.endswith('/'):
                path = os.path.join(assets_out, entry[7:])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, 'wb') as out:
                    out.write(aar.read(entry))
        res = [e for e in entries if e.startswith('res/') and not e.endswith('/')]
        if res:
            folder = os.path.join(res_out, artifact)
            for entry in res:
                path = os.path.join(folder, entry[4:])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = aar.read(entry)
                if entry.endswith('.xml'):
                    data = rewrite(entry, data.decode('utf-8')).encode('utf-8')
                with open(path, 'wb') as out:
                    out.write(data)
            res_dirs.append(folder)
        if 'R.txt' in entries and aar.read('R.txt').strip():
            manifest = aar.read('AndroidManifest.xml').decode('utf-8')
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

generated = os.path.join(target, 'generated-sources', 'r')
shutil.rmtree(generated, ignore_errors=True)
os.makedirs(generated)
manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
resource_apk = os.path.join(target, 'resources.ap_')
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '--custom-package', APP_PACKAGE,
           '--extra-packages', ':'.join(sorted(set(packages))),
           '-M', manifest, '-I', framework_res, '-J', generated, '-F', resource_apk,
           '-S', os.path.join(project, 'src', 'main', 'res')]
for folder in res_dirs:
    command += ['-S', folder]
assets = os.path.join(project, 'src', 'main', 'assets')
if os.path.isdir(assets):
    shutil.copytree(assets, assets_out, dirs_exist_ok=True)
if os.path.isdir(assets_out):
    command += ['-A', assets_out]
subprocess.run(command, check=True)

config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as out:
    out.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
              % (manifest, resource_apk, APP_PACKAGE))
