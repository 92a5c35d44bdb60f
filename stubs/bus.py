"""Replacement server: the bus paths (filled in by its issue)."""

ROUTES = {}
