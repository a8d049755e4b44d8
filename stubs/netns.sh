#!/bin/bash
# Stand-in network for the device stand-ins: a network namespace "lampnet" joined to the host by a
# veth pair (host lampnet0 10.77.0.1/24, namespace lampnet1 10.77.0.2/24), with the controller
# stand-ins running inside it. The app binds the same UDP port it sends to, so a device on the
# same host needs its own namespace; the app is pointed at the subnet broadcast 10.77.0.255.
# Nothing here sends anything; the route for 10.77.0.0/24 only leads into the namespace.
#
#   stubs/netns.sh up [LampController args, e.g. 1:1111 2:1100]   (restarts if already up)
#   stubs/netns.sh down
#   stubs/netns.sh lamp [LampController args]   (restarts the lamp controller alone)
#   stubs/netns.sh lamp-stop
#   stubs/netns.sh skydance   (restarts the SkyDance controller stand-in alone, fresh state and log)
#
# Run as root from anywhere. Logs and pid files: /tmp/lampnet/<name>.log, /tmp/lampnet/<name>.pid.
# "up" returns once each stand-in is listening (or fails after 60 s).

NS=lampnet
HOST_IF=lampnet0
NS_IF=lampnet1
RUN=/tmp/lampnet

cd "$(dirname "$0")/.." || exit 1

# stop NAME: stops a stand-in this script started (only a process still inside the namespace).
stop() {
	pidfile="$RUN/$1.pid"
	[ -f "$pidfile" ] || return 0
	pid=$(cat "$pidfile")
	if ip netns pids "$NS" 2>/dev/null | grep -qx "$pid"; then
		kill "$pid"
	fi
	for i in $(seq 50); do
		kill -0 "$pid" 2>/dev/null || break
		sleep 0.1
	done
	rm -f "$pidfile"
}

down() {
	for pidfile in "$RUN"/*.pid; do
		[ -f "$pidfile" ] || continue
		stop "$(basename "$pidfile" .pid)"
	done
	ip netns del "$NS" 2>/dev/null
	ip link del "$HOST_IF" 2>/dev/null
	return 0
}

# start NAME SOURCE PROTO PORT [ARGS...]: runs java stubs/SOURCE in the namespace and waits
# until it listens on PROTO (udp/tcp) PORT there.
start() {
	name=$1 source=$2 proto=$3 port=$4
	shift 4
	ip netns exec "$NS" java "stubs/$source" "$@" </dev/null >"$RUN/$name.log" 2>&1 &
	echo $! >"$RUN/$name.pid"
	for i in $(seq 600); do
		if [ "$proto" = udp ]; then
			ip netns exec "$NS" ss -Hlun "sport = :$port" | grep -q . && return 0
		else
			ip netns exec "$NS" ss -Hltn "sport = :$port" | grep -q . && return 0
		fi
		if ! kill -0 "$(cat "$RUN/$name.pid")" 2>/dev/null; then
			echo "$name stopped, see $RUN/$name.log" >&2
			return 1
		fi
		sleep 0.1
	done
	echo "$name not listening on $proto $port, see $RUN/$name.log" >&2
	return 1
}

up() {
	down
	mkdir -p "$RUN"
	ip netns add "$NS" || return 1
	ip link add "$HOST_IF" type veth peer name "$NS_IF" || return 1
	ip link set "$NS_IF" netns "$NS"
	ip addr add 10.77.0.1/24 broadcast 10.77.0.255 dev "$HOST_IF"
	ip link set "$HOST_IF" up
	ip netns exec "$NS" ip addr add 10.77.0.2/24 broadcast 10.77.0.255 dev "$NS_IF"
	ip netns exec "$NS" ip link set "$NS_IF" up
	ip netns exec "$NS" ip link set lo up

	# The stand-ins that live in the namespace; add new ones here.
	start lamp LampController.java udp 6455 "$@" || return 1
	if [ -f stubs/SkyDanceController.java ]; then
		start skydance SkyDanceController.java tcp 8899 || return 1
	fi
	return 0
}

case "$1" in
	up)
		shift
		up "$@"
		;;
	down)
		down
		;;
	lamp)
		# restarts the lamp controller alone with a new layout (brings everything up if needed)
		shift
		if ip netns pids "$NS" >/dev/null 2>&1; then
			stop lamp
			start lamp LampController.java udp 6455 "$@"
		else
			up "$@"
		fi
		;;
	lamp-stop)
		stop lamp
		;;
	skydance)
		if ip netns pids "$NS" >/dev/null 2>&1; then
			stop skydance
			start skydance SkyDanceController.java tcp 8899
		else
			up
		fi
		;;
	*)
		echo "usage: $0 up [LampController args] | down | lamp [LampController args] | lamp-stop | skydance" >&2
		exit 2
		;;
esac
