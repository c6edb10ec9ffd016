package meldevel.admin.client.form;

// Allow / deny / inherit editor of a right row of ModulePermissionTree
public class ModulePermissionTreeEditor extends MemberPermissionTree.AccessEditor {

    public ModulePermissionTreeEditor(ModulePermissionTree tree) {
        super("Inherit");
    }
}
