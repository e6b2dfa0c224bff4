package unnamed;

/**
 * One level on the training-level list: its title, description, icon and background.
 */
final class TrainingPlan {
    final int titleRes;
    final int descriptionRes;
    final int iconRes;
    final int backgroundRes;

    TrainingPlan(int titleRes, int descriptionRes, int iconRes, int backgroundRes) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.iconRes = iconRes;
        this.backgroundRes = backgroundRes;
    }
}
