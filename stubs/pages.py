"""Replacement server: the pages paths (filled in by its issue)."""

ROUTES = {}
