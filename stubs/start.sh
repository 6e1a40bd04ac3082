#!/usr/bin/env bash
# Starts the launcher against stand-ins on this machine, after `mvn -B package`:
# a sample download site under target/site, served by stubs/SiteServer.java on port 8080 (which
# also prints the stats record sent at exit), the stand-in application stubs/app, and the Mac
# branch through os.name "Mac OS X" with stubs/mac/java first on PATH.
# Usage: bash stubs/start.sh [launcher switches...]
set -e
cd "$(dirname "$0")/.."
top=$PWD
site=target/site
stamp=2020-01-01T00:00:00Z

# Writes <version>/index.txt: path, md5 and length of each file, three lines a file.
index() {
	(cd "$1" && find . -type f ! -name index.txt | sed 's|^\./||' | sort | while read -r f; do
		printf '%s\n%s\n%s\n' "$f" "$(md5sum "$f" | cut -d' ' -f1)" "$(stat -c %s "$f")"
	done > index.txt)
}

rm -rf "$site" target/stub-app
mkdir -p "$site/launcher/1.0" "$site/application/1.0" target/stub-app/classes target/stub-app/Medoffice.app/Contents/Resources

cp target/MedoLauncher.jar "$site/launcher/1.0/"
printf '1.0' > "$site/launcher/1.0/launcher.version"
printf '1.0\n' > "$site/launcher/versions.txt"

javac -d target/stub-app/classes stubs/app/org/eclipse/equinox/launcher/Main.java
jar --create --date=$stamp --file "$site/application/1.0/org.eclipse.equinox.launcher_1.4.0.v20161219-1356.jar" -C target/stub-app/classes .
printf '#!/bin/sh\n__JAVA_CMD__\n' > target/stub-app/Medoffice.app/Contents/Resources/script
jar --create --date=$stamp --no-manifest --file "$site/application/1.0/MedofficeApp.zip" -C target/stub-app Medoffice.app
printf '1.0' > "$site/application/1.0/medoffice.version"
printf '1.0\n' > "$site/application/versions.txt"

index "$site/launcher/1.0"
index "$site/application/1.0"
printf 'active=false\n' > "$site/relais.properties"

home=$top/target/home
mkdir -p "$home/Desktop" "$home/medoffice"
# The stats service's URL is fixed in the code: the launcher's proxy setting sends it here.
printf 'http.proxyHost=localhost\nhttp.proxyPort=8080\n' > "$home/medoffice/proxy.prop"

java -cp target/classes stubs/SiteServer.java 8080 "$site" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for i in $(seq 1 100); do
	curl -s -o /dev/null "http://localhost:8080/relais.properties" && break
	sleep 0.2
done

# The launcher runs on this machine's java; what it starts finds stubs/mac/java first.
PATH="$top/stubs/mac:$PATH" "$(command -v java)" -Duser.home="$home" -cp target/MedoLauncher.jar stubs/MacStart.java "$@"
