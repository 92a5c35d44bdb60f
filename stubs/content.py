"""Replacement server: the content paths (filled in by its issue)."""

ROUTES = {}
