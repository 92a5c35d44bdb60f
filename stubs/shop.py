"""Replacement server: the shop paths (filled in by its issue)."""

ROUTES = {}
