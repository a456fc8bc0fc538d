/*
 * Builds the node's single "Options" tab and moves values between its widgets and a settings
 * object. The panel is a three-column grid with one row each for project id, service account id
 * and result format: a label, an empty spacer label, and an input that stretches horizontally.
 * When settings are loaded, the stored values go into the settings object and then into the
 * widgets. When settings are saved, the widget values are copied back into that object, checked
 * with validateSettings, and only then written out. An incomplete dialog therefore cannot be
 * stored.
 */
package com.bratavan.nodes.openai.v1.operation.deleteprojectserviceaccount;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class DeleteProjectServiceAccountNodeDialog extends NodeDialogPane {

    /**
     * The dialog keeps its own settings instance, separate from the model's, as a staging area
     * between the stored settings and the widgets.
     */
    private final DeleteProjectServiceAccountNodeSettings nodeSettings =
            new DeleteProjectServiceAccountNodeSettings();

    private JTextField projectId;
    private JTextField serviceAccountId;
    private JComboBox<ResponseMapper> resultFormat;

    DeleteProjectServiceAccountNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell. Each row resets gridx, weightx, fill
        // and anchor before adding its label, so the stretch settings of the previous row's input
        // do not carry over to the label column.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var projectIdLabel = new LabelButton("Project Id:");
        panel.add(projectIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 in every row, so all inputs start in column 2 and line
        // up.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets weight 1 and horizontal fill, so it takes all extra width
        // when the dialog is resized and the labels keep their natural size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        projectId = new JTextField(30);
        panel.add(projectId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var serviceAccountIdLabel = new LabelButton("Service Account Id:");
        panel.add(serviceAccountIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        serviceAccountId = new JTextField(30);
        panel.add(serviceAccountId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the ResponseMapper objects themselves, not their identifiers. The
        // selection is turned into an identifier string on save and back into a mapper on load.
        resultFormat = new JComboBox<>(DeleteProjectServiceAccountNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * This is called at the end of loading and has an empty body, so it changes no component
     * state.
     */
    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {

        // An empty text field gives an empty string. validateSettings below rejects that with
        // InvalidSettingsException, which keeps the dialog from closing with a missing id.
        nodeSettings.projectId(projectId.getText());
        nodeSettings.serviceAccountId(serviceAccountId.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        projectId.setText(nodeSettings.projectId());
        serviceAccountId.setText(nodeSettings.serviceAccountId());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS. In that
        // case the combo box is never set and updateComponents does not run.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
