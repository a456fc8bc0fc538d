/*
 * Builds a two-row options tab, a JSON editor for the request body and a combo box of response
 * mappers, and copies values between those widgets and an ImportContactsNodeSettings instance.
 * loadSettingsFrom fills the settings object from KNIME and then pushes its values into the
 * widgets. saveSettingsTo pulls the widget values into the same object, validates them, and only
 * then writes to KNIME.
 */
package com.bratavan.nodes.brevo.v3.operation.importcontacts;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ImportContactsNodeDialog extends NodeDialogPane {

    /**
     * Scratch settings owned by the dialog; every load and save overwrites it, so it carries
     * nothing of its own from one call to the next.
     */
    private final ImportContactsNodeSettings nodeSettings;

    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    ImportContactsNodeDialog() {
        nodeSettings = new ImportContactsNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object serves every cell: each row block resets gridx to 0 and ends by
        // incrementing gridy, and a new row must do the same.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        /**************************** Body *********************************/

        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            LabelButton bodyLabel = new LabelButton("Body:");
            panel.add(bodyLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // An empty label fills the middle column so both rows keep the same label, spacer,
            // editor column layout.
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
            bodyTextArea.setCodeFoldingEnabled(true);
            bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
            bodyTextArea.setAntiAliasingEnabled(true);
            body = new RTextScrollPane(bodyTextArea);
            // The preferred size asks for a 400 by 300 pixel editor; fill is horizontal only, so
            // the editor does not grow vertically with the dialog.
            body.setPreferredSize(new Dimension(400, 300));
            panel.add(body, c);

            c.gridy++;
        }

        /**************************** Result Format *********************************/

        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            panel.add(new LabelButton("Result Format:"), c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The combo holds the very instances in MAPPERS, which loadSettingsFrom relies on when
            // it selects the object returned by getResponseMapper.
            resultFormat = new JComboBox<>(ImportContactsNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);

            c.gridy++;
        }

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Widget values go into the settings before validation, so validateSettings checks what
        // the user sees; an InvalidSettingsException ends the method before anything is written.
        nodeSettings.body(body.getTextArea().getText());

        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws NoSuchElementException when the stored identifier matches no
        // mapper, and that exception propagates out of this method.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Has an empty body, so calling it after a load changes nothing.
        updateComponents();
    }
}
