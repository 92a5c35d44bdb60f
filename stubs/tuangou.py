"""Replacement server: the tuangou paths (filled in by its issue)."""

ROUTES = {}
