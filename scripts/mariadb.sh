#!/bin/bash
# Installs (when missing) and starts MariaDB on 127.0.0.1:3306, then creates the database and user
# named in the default plugin/src/main/resources/config.yml. Safe to run again.
set -e
export PATH="$PATH:/usr/sbin:/sbin"
DB=databridge
DB_USER=databridge
DB_PASS=databridge
SUDO=
if [ "$(id -u)" != 0 ]; then SUDO=sudo; fi

# Install Debian's server package; refresh the package lists only if the first try fails.
if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null; then
	export DEBIAN_FRONTEND=noninteractive
	$SUDO apt-get install -y mariadb-server || { $SUDO apt-get update && $SUDO apt-get install -y mariadb-server; }
fi

# Start the server in the background unless it already answers.
if ! $SUDO mysqladmin ping --silent >/dev/null 2>&1; then
	$SUDO mkdir -p /run/mysqld
	$SUDO chown mysql:mysql /run/mysqld
	if [ ! -d /var/lib/mysql/mysql ]; then
		$SUDO mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
	fi
	$SUDO nohup setsid mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &
fi

# Wait up to about 60 seconds for it to answer.
for i in $(seq 60); do
	if $SUDO mysqladmin ping --silent >/dev/null 2>&1; then break; fi
	sleep 1
done
$SUDO mysqladmin ping --silent >/dev/null

$SUDO mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASS';
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
GRANT ALL ON \`$DB\`.* TO '$DB_USER'@'127.0.0.1';
GRANT ALL ON \`$DB\`.* TO '$DB_USER'@'localhost';
SQL
echo "MariaDB is running on 127.0.0.1:3306 (database $DB, user $DB_USER)."
