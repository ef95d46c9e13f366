package com.alvero.plugin.netbeans70.maven;

import com.alvero.plugin.netbeans70.navigate.NetBeansProjects;

import org.netbeans.api.project.Project;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

/**
 * "Profile" on a Maven project's context menu: profiles the project that owns the selected node.
 */
public final class ProfileMavenAction extends NodeAction {
  @Override
  protected void performAction(Node[] nodes) {
    // enable admits exactly one node that has a DataObject, so nodes[0] and its cookie are present
    // here.
    Project project = NetBeansProjects.getOwningProject(nodes[0]);
    MavenLauncher.launchAsync(project, nodes[0].getCookie(DataObject.class).getPrimaryFile());
  }

  @Override
  protected boolean enable(Node[] nodes) {
    // Exactly one selected node, and it must carry a DataObject; performAction relies on both.
    return nodes.length == 1 && nodes[0].getCookie(DataObject.class) != null;
  }

  @Override
  public String getName() {
    return "Profile";
  }

  @Override
  public HelpCtx getHelpCtx() {
    return null;
  }

  @Override
  protected boolean asynchronous() {
    // false runs performAction on the calling thread, and the launch itself goes through
    // launchAsync.
    return false;
  }
}
