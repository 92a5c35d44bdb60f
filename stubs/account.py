"""Replacement server: the account paths (filled in by its issue)."""

ROUTES = {}
