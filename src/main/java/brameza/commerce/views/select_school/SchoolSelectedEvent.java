package brameza.commerce.views.select_school;

/**
 * Carries the school the user picked, as a single final field.
 */
final class SchoolSelectedEvent {
    final School school;

    SchoolSelectedEvent(School school) {
        this.school = school;
    }
}
