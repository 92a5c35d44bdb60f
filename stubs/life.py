"""Replacement server: the life paths (filled in by its issue)."""

ROUTES = {}
