"""Replacement server: the fankui paths (filled in by its issue)."""

ROUTES = {}
